/*
 * Holds the current user's profile, verification flags and bound bank card. initWithJSONObject
 * fills it from a server JSON object, passes the nested bank object to initBankWithJSONObject, and
 * then marks the user logged in. The masking getters build display strings from the stored name,
 * ID number, phone and card number. Only userid and registrationId are saved across restarts:
 * writeInfoIntoLocal stores them, loadInfoFromLocal reads them back, and clear resets the profile
 * before saving the emptied ids.
 */
package com.obvilor.model;

import android.content.Context;

import com.obvilor.util.MyApplication;

import java.util.Date;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

/** 用户信息 */
public class UserModel {
	
	private String userid = "";	// 用户id
	private String cuser = "";	// 用户名
	private String avatar = "";	// 用户头像
	/**
	 * initWithJSONObject never sets this; apart from its setter, it changes only through
	 * loadInfoFromLocal and clear.
	 */
	private String registrationId = ""; // 用户极光注册id
	
	private String inivtationId = "";	// 用户邀请Id
	private String name = "";			// 用户姓名
	private String idCardNo = "";		// 用户身份证号码
	private String phone = "";			// 用户手机号
	private boolean authenTication = false;	// 是否已经实名认证
	private boolean phoneTication = false;	// 用户手机是否已经绑定
	/**
	 * Set to true as the last step of initWithJSONObject and back to false by clear.
	 */
	private boolean login = false;		// 用户是否登录
	private Date registDate = null;		// 注册时间
	private String agreeNo = "";
	private boolean changedbusinessPwd = false;	// 是否设置支付密码，0未设置，1已设置
	private boolean setAutoOn = false;	// 是否设置自动投标
	private boolean betaUser = false;	// 是否内测用户
	private String ownerName = "";		// 银行卡户主
	private String bankName = "";		// 银行卡名
	private String cardCode = "";		// 卡号
	private String createBank = "";		// 开户行
	private String province = "";		// 省
	private String city = "";			// 市
	/**
	 * Set by initBankWithJSONObject and left unchanged when no bank name matches, so it can keep 0
	 * or an earlier match.
	 */
	private Integer type = 0;			// 银行在银行列表中的位置
	private String aplan = "";
	private String firstAplan = "";
	private String firstInvest = "";

	/**
	 * Neither this nor password is filled by initWithJSONObject or reset by clear; only their
	 * setters change them.
	 */
	private String loginName;  // 登录名
	private String password;   // 登录密码

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCuser() {
		return cuser;
	}
	public void setCuser(String cuser) {
		this.cuser = cuser;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public boolean isLogin() {
		return login;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	public String getInivtationId() {
		return inivtationId;
	}
	public void setInivtationId(String inivtationId) {
		this.inivtationId = inivtationId;
	}
	public String getName() {
		return name;
	}
	public String getHideName(){
		// Replaces the first character with one asterisk, so a three-character name shows "*" plus
		// its last two characters, and a one-character name becomes just "*".
		return name == null || name.equals("")?"":"*"+name.substring(1, name.length());
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdCardNo() {
		return idCardNo;
	}
	public String getHideIdCardNo(){
		// Keeps all but the last six characters and appends six asterisks, so an 18-character
		// number shows its first 12 characters; a non-empty value shorter than six characters
		// makes substring throw.
		return idCardNo == null || idCardNo.equals("")?"":idCardNo.substring(0, idCardNo.length()-6)+"******";
	}
	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}
	public boolean isAuthenTication() {
		return authenTication;
	}
	public void setAuthenTication(boolean authenTication) {
		this.authenTication = authenTication;
	}
	public String getPhone() {
		return phone;
	}
	public String getHidePhone(){
		System.out.println("phone="+phone);
		// Keeps the first five and last three characters with four asterisks between, so
		// 12345678901 becomes 12345****901; a non-empty value shorter than five characters makes
		// substring throw.
		return phone == null || phone.equals("")?"":phone.substring(0, 5)+"****"+phone.substring(phone.length()-3, phone.length());
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isPhoneTication() {
		return phoneTication;
	}
	public void setPhoneTication(boolean phoneTication) {
		this.phoneTication = phoneTication;
	}
	public Date getRegistDate() {
		return registDate;
	}
	public String getRegistDateString(){
		return DateTimeUtil.format(registDate, "yyyyMMddHHmmss");
	}
	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}
	public String getAgreeNo() {
		return agreeNo;
	}
	public void setAgreeNo(String agreeNo) {
		this.agreeNo = agreeNo;
	}
	public boolean isChangedbusinessPwd() {
		return changedbusinessPwd;
	}
	public void setChangedbusinessPwd(boolean changedbusinessPwd) {
		this.changedbusinessPwd = changedbusinessPwd;
	}
	public boolean isSetAutoOn() {
		return setAutoOn;
	}
	public void setSetAutoOn(boolean setAutoOn) {
		this.setAutoOn = setAutoOn;
	}
	public boolean isBetaUser() {
		return betaUser;
	}
	public void setBetaUser(boolean betaUser) {
		this.betaUser = betaUser;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getBankName() {
		return bankName;
	}
	public String getBankNameCode(){
		if(cardCode.equals(""))
			return "";
		// Appends the card's last four characters, so card 6222000011112222 gives bankName
		// followed by (尾号2222).
		return bankName+"(尾号"+cardCode.substring(cardCode.length()-4, cardCode.length())+")";
	}
	public String getHideBankCode(){
		if(cardCode.equals(""))
			return "";
		// Guards the substring below, which needs at least seven characters, so short card numbers
		// are returned unmasked.
		if(cardCode.length() <= 7){
			return cardCode;
		}
		// Replaces the last seven characters, so a 16-digit card keeps its first nine digits
		// followed by seven asterisks.
		return cardCode.substring(0, cardCode.length()-7) + "*******";
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getCardCode() {
		return cardCode;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	public String getCreateBank() {
		return createBank;
	}
	public void setCreateBank(String createBank) {
		this.createBank = createBank;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getAplan() {
		return aplan;
	}
	public void setAplan(String aplan) {
		this.aplan = aplan;
	}
	public String getFirstAplan() {
		return firstAplan;
	}
	public void setFirstAplan(String firstAplan) {
		this.firstAplan = firstAplan;
	}
	public String getFirstInvest() {
		return firstInvest;
	}
	public void setFirstInvest(String firstInvest) {
		this.firstInvest = firstInvest;
	}
	
	/** 通过JSONObject解析userInfo */
	public void initWithJSONObject(JSONObject jsonObject){
		userid = JSONUtil.getString(jsonObject, "userid");
		cuser = JSONUtil.getString(jsonObject, "cuser");
		avatar = JSONUtil.getString(jsonObject, "avatar");
		inivtationId = JSONUtil.getString(jsonObject, "tjrid");
		name = JSONUtil.getString(jsonObject, "cname");
		idCardNo = JSONUtil.getString(jsonObject, "cZjhm");
		// Real-name and phone verification count as done only when their status string is exactly
		// "2"; any other value clears the flag.
		if(JSONUtil.getString(jsonObject, "fsmsh").equals("2"))
			authenTication = true;
		else
			authenTication = false;
		if(JSONUtil.getString(jsonObject, "fsjsh").equals("2"))
			phoneTication = true;
		else
			phoneTication = false;
		phone = JSONUtil.getString(jsonObject, "cmtel");
		registDate = DateTimeUtil.getDate(JSONUtil.getString(jsonObject, "tdate"));
		agreeNo = JSONUtil.getString(jsonObject, "cNoagree");
		// The payment-password, auto-bid and beta flags below are true only for the string "1".
		if(JSONUtil.getString(jsonObject, "cZfmm").equals("1"))
			changedbusinessPwd = true;
		else
			changedbusinessPwd = false;
		
		if(JSONUtil.getString(jsonObject, "zdtb").equals("1"))
			setAutoOn = true;
		else
			setAutoOn = false;
		if(JSONUtil.getString(jsonObject, "closeBeta").equals("1"))
			betaUser = true;
		else
			betaUser = false;
		
		this.aplan = JSONUtil.getString(jsonObject, "aplan");
		this.firstAplan = JSONUtil.getString(jsonObject, "firstAplan");
		this.firstInvest = JSONUtil.getString(jsonObject, "firstInvest");
		
		// Bank details sit in a nested bdyh object; when it is null, the bank fields and type keep
		// their previous values.
		JSONObject bdyhJSONObject = JSONUtil.getJSONObject(jsonObject, "bdyh");
		initBankWithJSONObject(bdyhJSONObject);
		
		// Set last, so the user is marked logged in only after every field above has been read.
		login = true;
	}
	/** 通过JSONObject解析bank */
	public void initBankWithJSONObject(JSONObject jsonObject){
		if(jsonObject == null)
			return;
		cardCode = JSONUtil.getString(jsonObject, "cYhkh");
		bankName = JSONUtil.getString(jsonObject, "cKhyh");
		createBank = JSONUtil.getString(jsonObject, "cKhhmc");
		province = JSONUtil.getString(jsonObject, "cShen");
		city = JSONUtil.getString(jsonObject, "cShi");
		
		// Scans the application-wide bank list, fetched again on each pass; the first exact name
		// match stores its index and ends the method, so a match at index 3 sets type to 3.
		for(int i = 0; i < MyApplication.getInstance().getBankList().size(); i ++){
			if(bankName.equals(MyApplication.getInstance().getBankList().get(i).getName())){
				type = i;
				return;
			}
		}
	}
	
	/**
	 * Resets every profile field to its declared default; loginName and password are not touched.
	 */
	public void clear(Context context){
		userid = "";
		cuser = "";
		avatar = "";
		registrationId = "";
		inivtationId = "";
		name = "";
		idCardNo = "";
		phone = "";
		authenTication = false;
		phoneTication = false;
		login = false;
		registDate = null;
		agreeNo = "";
		changedbusinessPwd = false;
		setAutoOn = false;
		betaUser = false;
		ownerName = "";
		bankName = "";
		cardCode = "";
		createBank = "";
		province = "";
		city = "";
		type = 0;
		aplan = "";
		firstAplan = "";
		firstInvest = "";
		// Saves the now-empty ids so that a later loadInfoFromLocal also restores an empty user.
		writeInfoIntoLocal();
	}
	
	public void loadInfoFromLocal(){
		// Only the two ids are restored; the rest of the profile keeps its values until
		// initWithJSONObject refills it.
		userid = FileUtil.readSharedString("obvilor_system", "userid");
		registrationId = FileUtil.readSharedString("obvilor_system", "registrationId");
	}
	
	public void writeInfoIntoLocal(){
		// Each call passes the file name, then the value, then the key; the keys match those read
		// in loadInfoFromLocal.
		FileUtil.writeShared("obvilor_system", userid, "userid");
		FileUtil.writeShared("obvilor_system", registrationId, "registrationId");
	}
	
}
