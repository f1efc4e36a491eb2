/*
 * Collects, as string constants, the relative server paths the app calls. These are Solr select
 * handlers for the user and requirement cores, plus JSON endpoints for sharing, collections,
 * choosing a candidate, paying, closing tasks, issued and joined tasks, profile reading and
 * updating, password change, comments and reports. Each path starts with a slash and carries no
 * host, so callers must join it to a base address.
 */
package cn.lanvenix.qianxun.domain;

/**
 * Some constants share a path. Sure_closed_url_title and Sure_closed_url both name
 * requirementCandidates.json, and personal_data_puturl and personal_data_saveurl both name
 * update.json. Only cancelcollection_url ends in a question mark, so its query string goes
 * straight after it.
 */
public class SysCons {

	/**查询服务*/
	public static final String select_fuwu = "/solr/user/select";
	
	/**
	 * "requirement"的solr查询
	 */
	public static final String select_requirement = "/solr/requirement/select";
	
	/**分享url*/
	public static final String share_url="/userRequirement/shareWBQQ.json";
	/** 收藏页面*/
	
	/**取消收藏*/
	public static final String cancelcollection_url = "/store/cancel.json?";
    /**获取我收藏的任务列表*/
	public static final String collection_url="/store/queryStore.json";
	/**删除收藏的任务*/
	public static final String deletecollection_url="/store/delete.json";
	/**添加收藏*/
	public static final String addcollection_url="/store/add.json";
	
	
	/**我参与任务的人*/
	/**选择某人参与我的任务*/
	public static final String choosepeopreurl="/userRequirement/selectCandidate.json";
	/**可以结束任务*/
	public static final String Sure_closed_url_title="/userRequirement/requirementCandidates.json";
	/**付款*/
	public static final String fukuanurl="/userRequirement/completeRequirement.json";
	/**关闭任务*/
    public static final String nocloseTaskurl="/userRequirement/closeRequirement.json";
	
	/**我发布的 任务 全部*/
	 public static final String punlist_url="/userRequirement/userIssuedRequirement.json";
	 /**结束任务*/
		public static final String Sure_closed_url="/userRequirement/requirementCandidates.json";
	/** 参与的任务*/
	public static final String continue_url="/userRequirement/participatedRequirements.json";
		   /*申请*/
	public static final String application_taskurl="/userRequirement/participate.json";
	/**
	 *个人资料
	 * */
	/**用户信息*/
	public static final String personal_data_geturl="/user/info.json";
	/**修改个人资料*/
	public static final String personal_data_puturl="/user/update.json";
	/**保存修改*/
	public static final String personal_data_saveurl="/user/update.json";
	/**
	 * 用户修改密码
	 */
	
	public static final String changepasswordurl="/user/modifyUserPassword.json";
	
	/**获取我的消息*/
	public static final String submit_getmessage="/userRequirement/getComments.json";
	/**提交我的消息*/
	public static final String submitMessage_url="/userRequirement/comment.json";
	/**删除我的消息*/
	public static final String submit_delete_message="/userRequirement/deleteComment.json";
	/**举报*/
	public static final String jubaokurl="/user/report.json";
	
	
	
	/** 获取任务信息*/
	public static final String url="/userRequirement/requirementInfo.json";
	
}
