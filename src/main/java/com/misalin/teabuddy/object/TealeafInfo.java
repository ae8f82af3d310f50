package com.misalin.teabuddy.object;

import java.io.Serializable;

public class TealeafInfo implements Serializable
{
	// 茶品id
	public String cz_id;
	// 茶品名称
	public String cz_name;
	// 茶品类型
	public String cz_type;
	// 茶厂
	public String cz_company;
	// 茶品细节
	public String cz_detail;
	// 茶品报告
	public String cz_report;
	// 茶品图片
	public String cz_pictureurl;
	// 购买网址
	public String cz_buyurl;
	// 茶叶码
	public String cz_code;
	public String cz_qticket;
	// 头像
	public String cz_headimgurl;
	// 人数
	public String cz_renshu;
	// 中文茶品摘要
	public String cz_summary;
	// 中文茶品功效
	public String cz_gongxiao;
	// 中文茶品口感
	public String cz_kougan;
	// 中文茶品禁忌
	public String cz_jinji;
	// 中文茶品温度
	public String cz_wd;
	// 中文茶品水量
	public String cz_tcl;
	// 中文suggestion
	public String suggestion;
	// 英文茶品名称
	public String cz_name_en;
	// 英文茶品类型
	public String cz_type_en;
	// 英文茶品细节
	public String cz_detail_en;
	// 英文茶品报告
	public String cz_report_en;
	// 英文茶品摘要
	public String cz_summary_en;
	// 英文茶品功效
	public String cz_gongxiao_en;
	// 英文茶品口感
	public String cz_kougan_en;
	// 英文茶品禁忌
	public String cz_jinji_en;
	// 英文茶品水量
	public String cz_tcl_en;
	// 英文suggestion
	public String suggestion_en;

	public String cz_sys_id;

	public String cz_sys_detail_id;
	// 是否用户自定义
	public String isuserdefine;
	// 是否用户喜欢
	public String isfav;
	public String updatetime;
	public String totaltimes;
	public String fav_flag;
	// 泡法id
	public String pf_id;
	// 水量
	public String tcl;

}
