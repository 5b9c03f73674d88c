package com.naver.glink.android.sdk.model;

/**
 * 모델과 bus 이벤트의 공통 바탕.
 */
public abstract class BaseModel {
}
