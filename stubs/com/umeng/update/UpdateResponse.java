// Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse.
package com.umeng.update;

/**
 * 友盟自动更新的检查结果(新版本的信息)。
 */
public class UpdateResponse {
}
