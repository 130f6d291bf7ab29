package com.welmerex.gaea.client.os;

//用户注册时候返回的emp校验权限
public class EmpPolicy {
	//验证imsi
	public int checkimsi ;
	//验证电话号码
	public int checkphonenumber;
	//验证邮箱
	public int checkemail;
	//验证描述
	public int checkdescription;
	//验证用户姓名
	public int checkusername;
	//是否允许注册
	public int registerflag;
}
