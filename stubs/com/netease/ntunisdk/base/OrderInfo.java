/* Stand-in for the UniSDK framework (not available here): an order; the modules only pass it on. */
package com.netease.ntunisdk.base;

public class OrderInfo {
}
