package cn.lanvenix.qianxun.domain;

/**
 * 删除留言的返回结果。只作为 SubmitActivity 里未用到的字段类型出现。
 */
public class Submit_deletemessage {
}
