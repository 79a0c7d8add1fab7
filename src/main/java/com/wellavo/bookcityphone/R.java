package com.wellavo.bookcityphone;

public final class R {
	public static final class color {
		public static final int AppBackgroundColor=0x7f07000a;
		public static final int TextColorBlack=0x7f07000b;
		public static final int TextColorWhite=0x7f07000c;
		public static final int TextColorBlue=0x7f07000d;
		public static final int TextColorGray=0x7f07000e;
		public static final int TextColorRed=0x7f07000f;
		public static final int BgColor=0x7f070010;
	}
	public static final class dimen {
		public static final int padding_large=0x7f0a0005;
		public static final int padding_medium=0x7f0a0004;
		public static final int padding_small=0x7f0a0003;
	}
	public static final class drawable {
		public static final int best=0x7f020016;
		public static final int actionfullstar=0x7f020008;
		public static final int actionemptystar=0x7f020007;
		public static final int bookcitybg=0x7f02001e;
		public static final int zwcm=0x7f02010b;
		public static final int bookshelves=0x7f020023;
		public static final int btnback=0x7f02002c;
		public static final int commentaction=0x7f020050;
		public static final int relationbar=0x7f0200c3;
		public static final int listline=0x7f0200aa;
		public static final int textbg=0x7f0200fb;
		public static final int btnbg=0x7f020030;
		public static final int searchbg=0x7f0200cb;
		public static final int default_icon=0x7f020055;
		public static final int halfstar=0x7f02006e;
		public static final int pricebgsmall=0x7f0200ba;
		public static final int emptystar=0x7f020066;
		public static final int djdzs=0x7f02005a;
		public static final int fullstar=0x7f02006b;
		public static final int category=0x7f02003d;
		public static final int category_close=0x7f02003e;
		public static final int category_open=0x7f020042;
		public static final int category_select=0x7f020045;
		public static final int rank=0x7f0200bc;
		public static final int topactionbg=0x7f020100;
		public static final int best_select=0x7f020018;
		public static final int title_bg=0x7f0200fe;
		public static final int latest=0x7f02009f;
		public static final int itemcat=0x7f02009c;
		public static final int title_logo=0x7f0200ff;
		public static final int rankitem=0x7f0200bf;
		public static final int bottombg=0x7f020028;
		public static final int rankitem_select=0x7f0200c1;
		public static final int search=0x7f0200c8;
		public static final int line3=0x7f0200a4;
		public static final int rank_select=0x7f0200be;
		public static final int latest_select=0x7f0200a1;
		public static final int line=0x7f0200a3;
		public static final int best_normal=0x7f020017;
		public static final int searchlaybg=0x7f0200cc;
		public static final int listbg=0x7f0200a9;
		public static final int bookdetailmainbg=0x7f020020;
		public static final int bookdetailsummarybg=0x7f020021;
		public static final int btnback_normal=0x7f02002d;
		public static final int btnback_select=0x7f02002e;
		public static final int deletelist=0x7f020057;
		public static final int deletelist_normal=0x7f020058;
		public static final int deletelist_select=0x7f020059;
		public static final int category_normal=0x7f020041;
		public static final int category_close_normal=0x7f02003f;
		public static final int category_close_select=0x7f020040;
		public static final int category_open_normal=0x7f020043;
		public static final int category_open_select=0x7f020044;
		public static final int bookbg=0x7f02001b;
		public static final int bookshelves_normal=0x7f020024;
		public static final int bottombar=0x7f020027;
		public static final int rank_normal=0x7f0200bd;
		public static final int rankitem_normal=0x7f0200c0;
		public static final int btnbuyedlist=0x7f020033;
		public static final int btnbg_normal=0x7f020031;
		public static final int bookbg_r=0x7f02001c;
		public static final int bookbg_rb=0x7f02001d;
		public static final int bookshelves_select=0x7f020025;
		public static final int latest_normal=0x7f0200a0;
		public static final int commentaction_normal=0x7f020051;
		public static final int commentaction_select=0x7f020052;
		public static final int search_normal=0x7f0200c9;
		public static final int search_select=0x7f0200ca;
		public static final int comment_refresh=0x7f02004e;
		public static final int comment_do=0x7f02004d;
		public static final int btnbuyedlist_normal=0x7f020034;
		public static final int btnbuyedlist_select=0x7f020035;
		public static final int comment_close=0x7f02004b;
		public static final int itemcat_normal=0x7f02009d;
		public static final int itemcat_select=0x7f02009e;
		public static final int comment_bg=0x7f02004a;
		public static final int btnbg_select=0x7f020032;
		public static final int comment_titlebg=0x7f02004f;
		public static final int comment_contentbg=0x7f02004c;
		public static final int infoicon=0x7f020098;
		public static final int info=0x7f020097;
		public static final int price_detail=0x7f0200b9;
	}
	public static final class layout {
		public static final int remote_service_binding=0x7f030066;
		public static final int alipay_title_320_480=0x7f030004;
		public static final int product_item=0x7f03003b;
	}
	public static final class string {
		public static final int menu_settings=0x7f080196;
		public static final int title_activity_index=0x7f0802c4;
		public static final int bookshelves=0x7f0802ce;
		public static final int back=0x7f0802cf;
		public static final int app_name=0x7f080001;
		public static final int hello_world=0x7f0802c3;
		public static final int bodyHint=0x7f0802d5;
		public static final int remote_call_failed=0x7f0802d0;
		public static final int partnerHint=0x7f0802d1;
		public static final int subjectHint=0x7f0802d4;
		public static final int total_feeHint=0x7f0802d6;
		public static final int charsetHint=0x7f0802d8;
		public static final int sellerHint=0x7f0802d2;
		public static final int signTypeHint=0x7f0802d9;
		public static final int notify_urlHint=0x7f0802d7;
		public static final int out_trade_noHint=0x7f0802d3;
		public static final int login=0x7f0802cd;
		public static final int wellavo_bookdetail_writecomment=0x7f0802c8;
		public static final int wellavo_bookdetail_writer_books=0x7f0802cb;
		public static final int wellavo_bookdetail_comment_grade=0x7f0802c5;
		public static final int wellavo_bookdetail_comment_writer=0x7f0802ca;
		public static final int wellavo_bookdetail_customer_buy_history=0x7f0802c9;
		public static final int wellavo_bookdetail_usercomment=0x7f0802c7;
		public static final int wellavo_bookdetail_commend_action=0x7f0802c6;
		public static final int wellavo_bookdetail_overtotalstar=0x7f0802cc;
		public static final int Ensure=0x7f0802dc;
		public static final int Cancel=0x7f0802dd;
		public static final int check_sign_failed=0x7f0802de;
		public static final int confirm_install_hint=0x7f0802da;
		public static final int confirm_install=0x7f0802db;
		public static final int ga_api_key=0x7f0802bc;
		public static final int ga_debug=0x7f0802bd;
		public static final int ga_dryRun=0x7f0802be;
		public static final int ga_anonymizeIp=0x7f0802bf;
		public static final int ga_sampleRate=0x7f0802c0;
		public static final int ga_dispatchPeriod=0x7f0802c1;
		public static final int ga_auto_activity_tracking=0x7f0802c2;
	}
	public static final class menu {
		public static final int layoutmain=0x7f0c0006;
	}
	public static final class style {
		public static final int AppTheme=0x7f0b0007;
		public static final int InfoText320x480=0x7f0b000b;
		public static final int InputLongNameTextBeforeEdit320x480=0x7f0b000a;
		public static final int AlipayInputLongNameText320x480=0x7f0b000c;
		public static final int InputLongNameBeforeEditText320x480=0x7f0b000d;
		public static final int AlipayInputContentText320x480=0x7f0b000e;
		public static final int AlipayDealQueryContentText320x480=0x7f0b000f;
		public static final int AlipayNormalText320x480=0x7f0b0010;
		public static final int AlipayListInfoMoneyText320x480=0x7f0b0011;
		public static final int AlipayListInfoCenterText320x480=0x7f0b0012;
		public static final int AlipayListInfoLineText320x480=0x7f0b0013;
		public static final int AlipayMoneyUnit320x480=0x7f0b0014;
		public static final int AlipayInfoText320x480=0x7f0b001b;
		public static final int AlipayRadioButtonStyle320x480=0x7f0b001a;
		public static final int AlipayInputEditText320x480=0x7f0b0015;
		public static final int AlipayLoginPasswordInputEditText320x480=0x7f0b0016;
		public static final int AlipayEditText320x480=0x7f0b0017;
		public static final int AlipayMoneyInputEditText320x480=0x7f0b0018;
		public static final int AlipayNormalButtonStyle320x480=0x7f0b0019;
		public static final int AlipayBGCanvas320x480=0x7f0b0008;
		public static final int AlipayInputCanvas320x480=0x7f0b0009;
	}
	public static final class id {
		public static final int menu_settings=0x7f060127;
		public static final int DetailInfoItemCanvas=0x7f0600e3;
		public static final int AlipayTitle=0x7f06001e;
		public static final int ProductListView=0x7f0600f1;
		public static final int icon=0x7f0600e4;
		public static final int subject=0x7f0600e5;
		public static final int body=0x7f0600e7;
		public static final int AlipayTitleItemName=0x7f060020;
		public static final int price=0x7f0600e6;
		public static final int AlipayTitleIcon=0x7f06001f;
	}
}
