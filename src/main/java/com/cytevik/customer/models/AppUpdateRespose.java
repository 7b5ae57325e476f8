package com.cytevik.customer.models;

/**
 * Answer telling that a newer app version is available.
 */
public class AppUpdateRespose {
}
