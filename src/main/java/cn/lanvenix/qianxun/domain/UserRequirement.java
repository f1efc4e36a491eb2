package cn.lanvenix.qianxun.domain;

/**
 * 用户需求。只作为几个解析器里未用到的字段类型出现。
 */
public class UserRequirement {
}
