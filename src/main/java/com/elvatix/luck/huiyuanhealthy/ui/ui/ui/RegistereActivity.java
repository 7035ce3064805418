/*
 * Reuses the inherited form, changing only the title, code type, endpoint and success text.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

/**
 * 注册：忘记密码的表单与流程，验证码类型 "1"，提交到 Register
 */
public class RegistereActivity extends ForgetPasswordActivity {

    @Override
    public void initView() {
        setTitle("注册");
        smsType = "1";
        api = "Register";
        succeedMsg = "注册成功";
    }
}
