package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * A login result or record: ret 0 is success, 1 failure; flag and msg say why.
 */
public class UserLoginRet {
    public int ret = 0;
    public int flag = 0;
    public String msg = "";
    public int platform = ePlatform.None.val();
    public String open_id = "";

    public void copy(UserLoginRet other) {
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
    }
}
