/*
 * Answers the SDK's message indices with fixed Korean text and never returns null.
 */
package com.solmelin.api;

/**
 * Korean message table, holding the indices the SDK uses.
 */
public class MultiLanguageKorea extends MultiLanguageMessage
{
	@Override
	public String getMessage(int nIndex)
	{
		switch (nIndex)
		{
			case 1:
				return "서비스 초기화가 되지 않았습니다. 잠시 후 다시 시도해 주세요.";
			case 4:
				return "네트워크 연결을 확인해 주세요.";
			case 9:
				return "일시적인 시스템 오류가 발생했습니다. 다시 시도해 주세요.";
			case 23:
				return "예";
			case 24:
				return "아니오";
			case 40:
				return "구글 사용자 정보를 가져오는 중 오류가 발생했습니다.";
			case 100:
				return "게임을 종료하시겠습니까?";
			// Any index not listed, such as 2, falls through to this English placeholder.
			default:
				return "Translate error!";
		}
	}
}
