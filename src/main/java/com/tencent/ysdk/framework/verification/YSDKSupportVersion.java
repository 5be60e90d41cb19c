package com.tencent.ysdk.framework.verification;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The SDK version from which an API is offered.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface YSDKSupportVersion {
    String value();
}
