/*
 * Re-exports the SDK's string resource ids, plus one string-array id, as static final int
 * constants, so other code refers to text through this class instead of R. Each field holds the
 * R.string or R.array id of the same name; the text itself lives in the resource files and is
 * resolved at run time through the usual Context or Resources lookups, which also select the
 * localised version. Adding a string means adding the resource first and then a matching field
 * here.
 */
package com.evrazo.aos_zena2d_sdk;

public final class StringIds {

	// Strings
	public static final int add=R.string.add;
	public static final int addAddress=R.string.addAddress;
	public static final int addCompleteDetail=R.string.addCompleteDetail;
	public static final int addCompleteInfo=R.string.addCompleteInfo;
	public static final int addInfo=R.string.addInfo;
	public static final int addInfoDetail=R.string.addInfoDetail;
	public static final int addLimitCaution=R.string.addLimitCaution;
	public static final int addLimitCount=R.string.addLimitCount;
	public static final int addLimitDetail=R.string.addLimitDetail;
	public static final int addLimitInfo=R.string.addLimitInfo;
	public static final int addWalletMsg=R.string.addWalletMsg;
	public static final int adDisabled=R.string.adDisabled;
	public static final int adidLimitToast=R.string.adidLimitToast;
	public static final int adNotFound=R.string.adNotFound;
	public static final int cannotEditAddress=R.string.cannotEditAddress;
	/**
	 * The trailing underscore is part of the resource name; `continue` is a reserved word in Java
	 * and cannot name a field.
	 */
	public static final int continue_=R.string.continue_;
	public static final int downLoad=R.string.downLoad;
	public static final int edit=R.string.edit;
	public static final int editAddress=R.string.editAddress;
	public static final int eth=R.string.eth;
	public static final int eth_En=R.string.eth_En;
	public static final int exceededAddress=R.string.exceededAddress;
	public static final int exceededImpression=R.string.exceededImpression;
	public static final int exit=R.string.exit;
	/**
	 * These ids reference resources whose names begin with exo_download, and the SDK relies on
	 * them only through this class.
	 */
	public static final int exo_download_completed=R.string.exo_download_completed;
	public static final int exo_download_description=R.string.exo_download_description;
	public static final int exo_download_downloading=R.string.exo_download_downloading;
	public static final int exo_download_failed=R.string.exo_download_failed;
	public static final int exo_download_notification_channel_name=R.string.exo_download_notification_channel_name;
	public static final int exo_download_paused=R.string.exo_download_paused;
	public static final int exo_download_paused_for_network=R.string.exo_download_paused_for_network;
	public static final int exo_download_paused_for_wifi=R.string.exo_download_paused_for_wifi;
	public static final int exo_download_removing=R.string.exo_download_removing;
	public static final int free=R.string.free;
	public static final int install=R.string.install;
	public static final int insufficientFunds=R.string.insufficientFunds;
	public static final int invalidAddress=R.string.invalidAddress;
	public static final int invalidAdid=R.string.invalidAdid;
	public static final int isBlocked=R.string.isBlocked;
	public static final int learnMore=R.string.learnMore;
	public static final int loading=R.string.loading;
	public static final int networkError=R.string.networkError;
	public static final int noInfo=R.string.noInfo;
	public static final int noReward=R.string.noReward;
	public static final int noVideo=R.string.noVideo;
	public static final int noWallet=R.string.noWallet;
	public static final int notEnoughPoint=R.string.notEnoughPoint;
	public static final int ok=R.string.ok;
	public static final int onlyOnceDay=R.string.onlyOnceDay;
	public static final int pay=R.string.pay;
	public static final int pleaseWalletAddress=R.string.pleaseWalletAddress;
	public static final int point=R.string.point;
	public static final int pointInfo=R.string.pointInfo;
	public static final int possesionCoin=R.string.possesionCoin;
	public static final int rating=R.string.rating;
	public static final int second=R.string.second;
	public static final int secondLeft=R.string.secondLeft;
	public static final int send=R.string.send;
	public static final int sendComplete=R.string.sendComplete;
	public static final int sendMaxCheck=R.string.sendMaxCheck;
	public static final int sendMinCheck=R.string.sendMinCheck;
	public static final int sendPoint=R.string.sendPoint;
	public static final int sendPointLabel=R.string.sendPointLabel;
	/**
	 * Like every entry here, this is just an int id; it holds no text until it is looked up in a
	 * Context.
	 */
	public static final int status_bar_notification_info_overflow=R.string.status_bar_notification_info_overflow;
	public static final int success=R.string.success;
	public static final int unknown=R.string.unknown;
	public static final int unknownMedID=R.string.unknownMedID;
	public static final int userId=R.string.userId;
	public static final int walletAddress=R.string.walletAddress;
	public static final int withDrawTimeOut=R.string.withDrawTimeOut;

	// Arrays
	/**
	 * The Setting screen's modes, DEFAULT and ETC.
	 */
	public static final int setting_modes=R.array.setting_modes;
}
