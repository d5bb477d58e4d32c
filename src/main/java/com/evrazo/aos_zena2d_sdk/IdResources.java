/*
 * Copies each R.id view id into a public static final int field of the same name, in name order,
 * so SDK code can refer to view ids through this class.
 */
package com.evrazo.aos_zena2d_sdk;

/**
 * Mirrors R.id ids so SDK code refers to this class instead of R. Each field name must match a
 * view id declared in the layouts.
 */
public final class IdResources {
	/**
	 * Each value is read from R.id when this class is initialised. A field whose id is removed or
	 * renamed in the layouts stops the module from compiling until the field is changed to match.
	 */
	public static final int addBtn=R.id.addBtn;
	public static final int addInfoDetailText=R.id.addInfoDetailText;
	public static final int addLayout=R.id.addLayout;
	public static final int addLimitCount=R.id.addLimitCount;
	public static final int addLimitDetail=R.id.addLimitDetail;
	public static final int addressBtn=R.id.addressBtn;
	public static final int addressText=R.id.addressText;
	public static final int cancelBtn=R.id.cancelBtn;
	public static final int closeBtn=R.id.closeBtn;
	public static final int coinText=R.id.coinText;
	public static final int completeBtn=R.id.completeBtn;
	public static final int completeLayout=R.id.completeLayout;
	public static final int confirmBtn=R.id.confirmBtn;
	public static final int confirmLayout=R.id.confirmLayout;
	public static final int extraInput=R.id.extraInput;
	public static final int infoText=R.id.infoText;
	public static final int inputAddress=R.id.inputAddress;
	public static final int keyInput=R.id.keyInput;
	public static final int mainLayout=R.id.mainLayout;
	public static final int modeSpinner=R.id.modeSpinner;
	public static final int pointEnd=R.id.pointEnd;
	public static final int pointText=R.id.pointText;
	public static final int sendBtn=R.id.sendBtn;
	public static final int sendPointLabel=R.id.sendPointLabel;
	public static final int userText=R.id.userText;
	public static final int valueInput=R.id.valueInput;
	public static final int versionText=R.id.versionText;
}
