/*
 * Has no fields or methods, so it holds no payment values itself.
 */
package com.pnsol.sdk.vo;

public class PaymentDetailsVO {
}
