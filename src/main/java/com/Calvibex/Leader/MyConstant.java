/*
 * Holds the URL of each web service method the app calls, all on one host and service path,
 * grouped by feature under the Chinese section comments, plus a few mutable static flags. Callers
 * read these fields directly; nothing here builds or checks a URL. The URL's last path segment
 * names the server method, and it does not always match the constant's name, so search by URL text
 * when tracing a server call.
 */
package com.Calvibex.Leader;

/**
 * Only static members, so callers never need an instance.
 */
public class MyConstant {
///************领导版
   //线上
	public static int itema =0;
	public static int itemb=0;
	/**
	 * An int used as a flag, starting at 0.
	 */
	public static int isToast = 0;
	/**
	 * A static final String set from a literal is a compile-time constant that javac copies into
	 * each caller, so callers must be recompiled to see a changed URL.
	 */
	public static final String CheckEnroll = "https://app.example/LBBService.asmx/CheckEnroll";

	/**
	 * These six have no section comment; each calls the server method whose name matches the
	 * constant.
	 */
	public static final String GetDMySqsp = "https://app.example/LBBService.asmx/GetDMySqsp";
	public static final String GetPeopleByqid = "https://app.example/LBBService.asmx/GetPeopleByqid";
	public static final String GetSqspRname = "https://app.example/LBBService.asmx/GetSqspRname";
	public static final String GetJMySqsp = "https://app.example/LBBService.asmx/GetJMySqsp";
	public static final String UpdateDMySqsp = "https://app.example/LBBService.asmx/UpdateDMySqsp";
	public static final String DelMySq = "https://app.example/LBBService.asmx/DelMySq";
	
	//考勤
	public static final String GetLeaderDirectories = "https://app.example/LBBService.asmx/GetLeaderDirectories"; //获取教室目录
	/**
	 * GetLeaderClassphoto, GetLeaderJiaoxue and GetLeaderNews are not final, unlike their
	 * neighbours, so a runtime reassignment redirects every later caller, and javac does not
	 * inline them.
	 */
	public static String GetLeaderClassphoto = "https://app.example/LBBService.asmx/GetLeaderClassPhoto"; //获取教室目录说说
	public static String GetLeaderJiaoxue = "https://app.example/LBBService.asmx/GetLeaderJiaoxue"; //获取教学园地说说
	public static String GetLeaderNews = "https://app.example/LBBService.asmx/GetLeaderNews"; //获取通知公告内容
	public static final String GetLeaderAllContent = "https://app.example/LBBService.asmx/GetLeaderAllContent"; //获取所有内容
	public static final String GetTeacherAllContentCount = "https://app.example/LBBService.asmx/GetTeacherAllContentCount"; //获取未读评论
	/**
	 * The URL's method name carries a numeric suffix that the constant's name lacks.
	 */
	public static final String UpdateT_Manager = "https://app.example/LBBService.asmx/UpdateT_Manager1211"; //更新最后读取未读
	public static final String GetT_Manager = "https://app.example/LBBService.asmx/GetT_Manager"; //获取读取次数
public static final String UpdateSmsRecipe = "https://app.example/LBBService.asmx/UpdateSmsRecipe"; //修改群发消息
public static final String DelSmsRecipe = "https://app.example/LBBService.asmx/DelSmsRecipe"; //删除消息
public static final String GetSmsRecipe = "https://app.example/LBBService.asmx/GetSmsRecipe"; //获取群发消息
/**
 * Same pattern: the constant is InsertSmsRecipe, but the server method it calls has a suffix.
 */
public static final String InsertSmsRecipe = "https://app.example/LBBService.asmx/InsertSmsRecipe0509"; //插入群发消息

	public static final String GetTeacherMonthKQ = "https://app.example/LBBService.asmx/GetTeacherMonthKQ"; //获取老师月份的考勤信息
	public static final String GetBabyMonthByKaoqin = "https://app.example/LBBService.asmx/GetBabyMonthByKaoqin"; //获取宝宝月份的考勤信息
	public static final String FileUploadImage = "https://app.example/LBBService.asmx/FileUploadImage"; //上传图片
	public static final String SaveUserImage = "https://app.example/LBBService.asmx/SaveUserImage";
	public static final String GetSpGuanLi = "https://app.example/LBBService.asmx/GetSpGuanLi"; //审批管理
	public static final String GetKaoqingroup = "https://app.example/LBBService.asmx/GetKaoqingroup"; //获取考勤组关系
	public static final String GetComCountByKq = "https://app.example/LBBService.asmx/GetComCountByKq";//获取考勤班级数量
	public static final String GetClassByKq = "https://app.example/LBBService.asmx/GetClassByKq";
	public static final String GetGetAllergyByComid = "https://app.example/LBBService.asmx/GetGetAllergyByComid";//获取过敏
	public static final String GetLeaveCount = "https://app.example/LBBService.asmx/GetLeaveCount";//获取请假数量
	public static final String GetLeaveDetails = "https://app.example/LBBService.asmx/GetLeaveDetails";//加载具体某人的请假详情
	public static final String GetTeacherAttendance = "https://app.example/LBBService.asmx/GetTeacherAttendance";//根据老师周期获取老师考勤数据
	public static final String GetBabyByKq = "https://app.example/LBBService.asmx/GetBabyByKq";//获取班级考勤
	/**
	 * Shares GetBabyByKq's comment but calls a separate server method.
	 */
	public static final String GetBabyKaoQinByDay0917 = "https://app.example/LBBService.asmx/GetBabyKaoQinByDay0917";//获取班级考勤
	/**
	 * The constant says ByClassID, but the URL calls UpdateJkByID.
	 */
	public static final String UpdateJkByClassID = "https://app.example/LBBService.asmx/UpdateJkByID";
	public static final String InsertTeacherGrowdiary = "https://app.example/LBBService.asmx/InsertTeacherGrowdiary0415";//发表日记说说
	public static final String InserComContent = "https://app.example/LBBService.asmx/InserComContent";//添加留言
	public static final String DelComContent = "https://app.example/LBBService.asmx/DelComContent";//删除留言
	public static final String GetAllBaoXiu = "https://app.example/LBBService.asmx/GetAllBaoXiu";//获取所有报修
	public static final String GetBaoXiu = "https://app.example/LBBService.asmx/GetBaoXiu";//获取报修信息
	public static final String InsertBaoXiu = "https://app.example/LBBService.asmx/InsertBaoXiu";//提交报修
	public static final String UpdateBaoXiu = "https://app.example/LBBService.asmx/UpdateBaoXiu";//修改报修
	public static final String UpdateBaoXiuZp = "https://app.example/LBBService.asmx/UpdateBaoXiuZp";//提交修理列表
	public static final String UpdateBaoXiuState = "https://app.example/LBBService.asmx/UpdateBaoXiuState";//修改状态
	public static final String DelBaoXiu = "https://app.example/LBBService.asmx/DelBaoXiu";//删除报修
	public static final String GetClassBabyByTeacher = "https://app.example/LBBService.asmx/GetClassBabyByTeacher";//获取老师带的班级的宝宝头像
	public static final String DelPhotoAlbum = "https://app.example/LBBService.asmx/DelPhotoAlbum";//删除班级相册
	public static final String GetUserByUid = "https://app.example/LBBService.asmx/GetUserByUid";//获取老师
	public static final String GetClass = "https://app.example/LBBService.asmx/GetClass";//获取班级
	public static final String DelClassPhoto = "https://app.example/LBBService.asmx/DelClassPhoto";//删除教室目录详情
	public static final String DelClassContent = "https://app.example/LBBService.asmx/DelClassContent";//删除班级内容
	/**
	 * The URL calls InserBabyZan0804, so searching for InsertZan on the server side will not find
	 * it.
	 */
	public static final String InsertZan = "https://app.example/LBBService.asmx/InserBabyZan0804";//添加赞
	public static final String GetComment = "https://app.example/LBBService.asmx/GetCommentInfoByInfoid1";//获取评论列表
	/**
	 * This calls a separate method from GetComment just above, which calls
	 * GetCommentInfoByInfoid1.
	 */
	public static final String GetBabyCommentInfoByInfoid = "https://app.example/LBBService.asmx/GetBabyCommentInfoByInfoid1";
	public static final String SaveComment = "https://app.example/LBBService.asmx/SaveBabyCommentInfo2";//添加评论列表
	public static final String DelZan = "https://app.example/LBBService.asmx/DelBabyZan1";//删除赞列表
	public static final String GetZan = "https://app.example/LBBService.asmx/GetBabyZan1";//获取赞列表

	/**
	 * The constant name is spelled DeleteCommnet; callers must use that exact spelling.
	 */
	public static final String DeleteCommnet = "https://app.example/LBBService.asmx/DeleteBabyCommentInfoByInfoid";//删除评论
	public static final String InsertOpinion = "https://app.example/LBBService.asmx/InsertOpinion";//添加意见
	public static final String DelJXContent = "https://app.example/LBBService.asmx/DelJXContent";//删除教学园地
	/**
	 * The upper-case constants here call mixed-case server methods, some with suffixes.
	 */
	public static final String GETJIAOXUEBYCLASSID="https://app.example/LBBService.asmx/GetJiaoxueByClassid1";//根据班级ID获取每个班级的教学园地
	public static final String GETJIAOXUEBYID="https://app.example/LBBService.asmx/GetJiaoxueById";//根据教学园地编号获取信息
	public static final String GETCLASSNEWS="https://app.example/LBBService.asmx/GetNewsByClassid1";//根据班级ID获取全园的教室园地
	public static final String GETCLASSNEWSBYID="https://app.example/LBBService.asmx/GetNewsById";//根据教室园地编号获取信息
	public static final String GETBBSBYCLASSIDURL="https://app.example/LBBService.asmx/GetClassBBSByClassid";//根据班级ID获取每个班级的班级论坛
	public static final String GetBBSReplyByParentID = "https://app.example/LBBService.asmx/GetBBSReplyByParentID";
	public static final String GETPHOTO="https://app.example/LBBService.asmx/GetPhotoAlbumByClassID";//根据班级编号 获取 班级相册
	public static final String GETPHOTOBYPHOTOID="https://app.example/LBBService.asmx/GetClassPhotoByPhotoid0408";//根据相册编号，获取发表信息和照片
	public static final String InsertPhotoAlbum="https://app.example/LBBService.asmx/InsertPhotoAlbum";//新建班级相册
	public static final String InsertClassPhoto="https://app.example/LBBService.asmx/InsertClassPhoto";//上传照片到班级相册
    public static final String GETJIAOXUE="https://app.example/LBBService.asmx/GetJiaoXueByClassId1021";//根据班级编号和类型 获取tb_classContent内容
    public static final String GETANDROID = "https://app.example/LBBService.asmx/GetAndroid";
    /**
     * Same URL as CalviBexApp.GetVersion, but a separate constant, so changing one leaves the
     * other unchanged.
     */
    public static final String GetVersion = "https://app.example/LBBService.asmx/GetVersion";
    public static final String GetIP = "https://app.example/LBBService.asmx/GetIP1021";//获取IP地址

   /**
    * Password change and reset use two different server methods.
    */
   public static final String UPDATEPWD = "https://app.example/LBBService.asmx/UpdateUserPassword";//修改密码
   public static final String ResetUserPassword = "https://app.example/LBBService.asmx/ResetUserPassword";//找回密码后设置新密码
public static final String getLmsList = "https://app.example/LBBService.asmx/getLmsList";
public static final String GetNoticeByTeacher = "https://app.example/LBBService.asmx/GetNoticeByTeacher";
public static final String GetTeacherByT = "https://app.example/LBBService.asmx/GetTeacherByT";


	//办公室app
	public static final String GetMySqsp = "https://app.example/LBBService.asmx/GetMySqsp";//模块,获取发布审批
	/**
	 * Office-app endpoints; GetMySqsp above belongs to this group.
	 */
	public static final String InsertSqsp = "https://app.example/LBBService.asmx/InsertSqsp";//模块,发布审批
	public static final String GetDepartment = "https://app.example/LBBService.asmx/GetDepartment";// 获取部门
	public static final String BF_Sms = "https://app.example/LBBService.asmx/BF_Sms";//模块,获取部分消息
	public static final String CheckBF_Sms = "https://app.example/LBBService.asmx/CheckBF_Sms";//模块,查看部分消息
	/**
	 * The URL calls GetSlms1, not GetSlms.
	 */
	public static final String GetSlms = "https://app.example/LBBService.asmx/GetSlms1";
	public static final String GetReadNotice = "https://app.example/LBBService.asmx/GetReadNotice";//获取已读列表
	public static final String GetNotReadNotice = "https://app.example/LBBService.asmx/GetNotReadNotice";//获取未读列表
	public static final String InsertLms_Notice = "https://app.example/LBBService.asmx/InsertLms_Notice";//发通知
	/**
	 * UploadImage calls DynamicUploadImage and UploadImage2 calls DynamicUpload_File; the comments
	 * mark one for images and one for voice.
	 */
	public static final String UploadImage = "https://app.example/LBBService.asmx/DynamicUploadImage";// 上传图片
	public static final String UploadImage2 = "https://app.example/LBBService.asmx/DynamicUpload_File";// 上传语音
	/**
	 * The URL calls a suffixed variant of UpdateClientID.
	 */
	public static final String UpdateClientID = "https://app.example/LBBService.asmx/UpdateClientID0422";
	public static final String GetBusiness = "https://app.example/LBBService.asmx/GetBusiness";//成交记录列表
	public static final String GetGoods = "https://app.example/LBBService.asmx/GetGoods";
	public static final String GetHuitieByid = "https://app.example/LBBService.asmx/GetHuitieByid1";
	public static final String SaveHuitiestr = "https://app.example/LBBService.asmx/SaveHuitiestr2";
	public static final String DelBookContent = "https://app.example/LBBService.asmx/DelBookContent";
	public static final String SaveIntegrall = "https://app.example/LBBService.asmx/SaveIntegrall";//保存成(失)败信息
	public static final String GetBusiness_type = "https://app.example/LBBService.asmx/GetBusiness_type";
	public static final String GetConfig_Book = "https://app.example/LBBService.asmx/GetConfig_Book";
	public static final String GetNoticeBySid = "https://app.example/LBBService.asmx/GetNoticeBySid";
	public static final String GetCompanyAllByComid = "https://app.example/LBBService.asmx/GetCompanyAllByComid";
	// 群组
	public static final String GetMyGroup = "https://app.example/LBBService.asmx/GetMyGroup";
	/**
	 * GetMyGroup above and the three constants here make up the group endpoints.
	 */
	public static final String AddGroupPeople = "https://app.example/LBBService.asmx/AddGroupPeople";
	public static final String DeleteGroup = "https://app.example/LBBService.asmx/DeleteGroup";
	public static final String DeleteGroupPeople = "https://app.example/LBBService.asmx/DeleteGroupPeople";
	// 职务权限
	public static final String GetAllJobPowerByComid = "https://app.example/LBBService.asmx/GetAllJobPowerByComid";
	/**
	 * The job-power pair: one reads every job's power for a company id, the other sets power by
	 * job id.
	 */
	public static final String SetJobPowerByJobID = "https://app.example/LBBService.asmx/SetJobPowerByJobID";
    //能力测试
    public static final String GetWjdc = "https://app.example/LBBService.asmx/GetWjdc";
    /**
     * Note the crossed names: GetWjdc_Name calls GetWjdc_Name_Parent, and GetWjdc_Name2 calls
     * GetWjdc_Name.
     */
    public static final String GetWjdc_Name = "https://app.example/LBBService.asmx/GetWjdc_Name_Parent";
    public static final String GetWjdc_Name2="https://app.example/LBBService.asmx/GetWjdc_Name";
    public static final String InsertWjdcAnswer = "https://app.example/LBBService.asmx/InsertWjdcAnswer";
    public static final String GetWjdcPercentage = "https://app.example/LBBService.asmx/GetWjdcPercentage";
//********************基础****************************

	public static final String GetConfig_New = "https://app.example/LBBService.asmx/GetConfig_New";// 获取头条
	/**
	 * The URL calls SaveCommentInfo3, a different method from SaveComment's SaveBabyCommentInfo2.
	 */
	public static final String SaveNewsComment = "https://app.example/LBBService.asmx/SaveCommentInfo3";// 保存头条留言
	public static final String GetTeacherTongJi = "https://app.example/LBBService.asmx/GetTeacherTongJi";//获取同步考勤能否成功标识
	//****************************************常家园**************************************************
	public static final String GET_PARK_LIST = "https://app.example/LBBService.asmx/GetNewByComId2";//园区列表
	public static final String GET_PARK_DETAIL = "https://app.example/LBBService.asmx/GetComNewById";//园区详情
	//****************************************the end**************************************************
	//****************************************绕口令**************************************************
	public static final String GetZpCont = "https://app.example/LBBService.asmx/GetZpCont";//绕口令列表
	/**
	 * The constant name includes the numeric suffix of the server method it calls.
	 */
	public static final String GetZanCountById150810 = "https://app.example/LBBService.asmx/GetZanCountById150810";//某条数据的赞数量
	//****************************************the end**************************************************


}
