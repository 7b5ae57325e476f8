package com.cytevik.customer.models.login;

/**
 * The saved login answer.
 */
public class LoginResponseModel {
}
