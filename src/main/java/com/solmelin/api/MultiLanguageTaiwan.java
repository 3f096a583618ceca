/*
 * Maps a numeric message index to a display string, mostly in Chinese, that the SDK shows to
 * users. getMessage overrides the parent's lookup with one switch. Indexes with no case fall
 * through to a fixed default string. Indexes 102, 103 and 106 also branch on the inherited
 * mLoginType field, so their text depends on state set in the parent before the call.
 */
package com.solmelin.api;

public class MultiLanguageTaiwan extends MultiLanguageMessage
{
	/**
	 * Each call only selects a literal by index. Nothing is cached and no input is rejected, so
	 * any int, including 0 or a negative, still returns a non-null string.
	 */
	@Override
	public String getMessage(int nIndex)
	{
	    String strMsg;
	    switch (nIndex)
	    {
	        case 1:
	            strMsg = "沒有進行服務初始化。請稍後再試。";
	            break;

	        case 2:
	            strMsg = "註冊取消";
	            break;

	        case 4:
	            strMsg = "請查看您的網络\uf99a接";
	            break;

	        case 5:
	            strMsg = "更新内容";
	            break;

	        case 6:
	            strMsg = "' 有新的版本，\n您確定要到市場更新嗎？";
	            break;

	        case 7:
	            strMsg = "確認";
	            break;

	        case 8:
	            strMsg = "取消";
	            break;

	        case 9:
	            strMsg = "發生臨時的系統錯誤，請再試一次";
	            break;

	        case 10:
	            strMsg = "被取消";
	            break;

	        case 11:
	            strMsg = "活動";
	            break;
	        case 12:
	            strMsg = "使用條款";
	            break;
	        case 13:
	            strMsg = "社群論壇";
	            break;
	        case 14:
	            strMsg = "客服中心";
	            break;
	        case 15:
	            strMsg = "虛寶";
	            break;
	        case 16:
	            strMsg = "使用條款與隱私權政策";
	            break;
	        case 17:
	            strMsg = "今日不再提示";
	            break;
	        case 18:
	            strMsg = "關閉";
	            break;

	        case 19:
	            strMsg = "初次頁面";
	            break;
	        case 20:
	            strMsg = "缺少需要的數據";
	            break;
	        case 21:
	            strMsg = "終止";
	            break;
	        case 22:
	            strMsg = "確定終止嗎？";
	            break;
	        case 23:
	            strMsg = "是";
	            break;
	        case 24:
	            strMsg = "否";
	            break;
	        case 25:
	            strMsg = "取消";
	            break;
	        case 26:
	            strMsg = "終止";
	            break;
	        case 27:
	            strMsg = "是否同意遊戲條款？";
	            break;
	        case 28:
	            strMsg = "同意";
	            break;
	        case 29:
	            strMsg = "查看條款";
	            break;
	        case 30:
	            strMsg = "歡迎回來！";
	            break;
	        case 31:
	            // Contains a %s placeholder, so the caller must pass the result through
	            // String.format with the player's name. Otherwise the raw %s reaches the screen.
	            strMsg = "玩家[%s]進入了遊戲";
	            break;
	        case 32:
	            strMsg = "返回";
	            break;
	        case 33:
	            strMsg = "儲值被取消";
	            break;
	        case 34:
	            strMsg = "儲值過程中發生問題。\n請稍後再試";
	            break;
	        case 35:
	            strMsg = "該商店有更新或者沒有安裝，因此付清被取消";
	            break;
	        case 36:
	            strMsg = "前往到論壇";
	            break;

	        case 40:
	            strMsg = "領取google用戶信息時出現錯誤";
	            break;
	        case 41:
	            strMsg = "Google Play Store版本過低，請更新到最新後再試";
	            break;
	    	case 42:
	            strMsg = "未安裝Google Play服務。";
	    		break;
	    	case 43:
	            strMsg = "已安裝的Google Play版本過低。";
	    		break;
	    	case 44:
	            strMsg = "Google Play服務已停用。";
	    		break;
	    	case 45:
	            strMsg = "Google Play服務無效。";
	    		break;
	        case 70:
	        	strMsg = "已繫結Facobok賬號";
	        	break;
	        case 71:
	        	strMsg = "已繫結Google賬號";
	        	break;
	        case 72:
	        	strMsg = "解除了與Facebook賬號的繫結";
	        	break;
	        case 73:
	        	strMsg = "解除了Google賬號的繫結";
	        	break;

	        case 100:
	        	strMsg = "确定要退出游戏吗？";
	        	break;
	        case 101:
	        	strMsg = "删除账号会把目前所有服的所有角色，角色身上的物品，充值币全部删除，并且无法复原。确定要删除吗？";
	        	break;
	        case 102:
	        	// Only login type 2 gets the kakaotalk-specific wording; every other value uses
	        	// the generic text. Both variants carry a %s for the friend's name, so callers
	        	// must format the result in either case.
	        	switch (mLoginType) {
				case 2:
					strMsg = "确定要是使用kakaotalk，对\"%s\"好友发送送礼信息吗？";
					break;
				default:
					strMsg = "确定要对\"%s\"好友发送送礼信息吗？";
					break;
				}
	        	break;
	        case 103:
	        	switch (mLoginType) {
				case 2:
					strMsg = "确定要使用kakaotalk，对\"%s\"好友发送信息吗？";
					break;
				default:
					strMsg = "确定要对\"%s\"好友发送邀请信息吗？";
					break;
				}
	        	break;
	        case 104:
	        	strMsg = "确定要拒绝接受好友发送的礼物吗？";
	        	break;
	        case 105:
	        	strMsg = "确定要接受好友发送的礼物吗？";
	        	break;
	       case 106:
	       		// For any login type other than 2, this returns an empty string rather than the
	       		// default error text. Callers should check for empty before showing it.
	       		switch (mLoginType) {
	       		case 2:
	       			strMsg = "Kakao账号跟kakaotalk账号连接断开。请在Kakaotalk连接账号。";
	       			break;
	       		default:
	       			strMsg = "";
	       			break;
	       		}
	       		break;
	       case 998:
	           strMsg = "检查到非法工具。游戏将会结束。";
	    	   break;
	       case 999:
	    	   // This entry is a short three-letter code rather than a sentence, unlike the other
	    	   // entries.
	    	   strMsg = "TWD";
	    	   break; 
	    	default:
	            // Reached for every unlisted index, for example 3, 37 to 39, 46 to 69, 74 to 99 or
	            // 107 to 997. A missing entry therefore shows this placeholder instead of
	            // throwing.
	            strMsg = "Translate error!";
	            break;
	    }
		return strMsg;
	    
	}   
}
