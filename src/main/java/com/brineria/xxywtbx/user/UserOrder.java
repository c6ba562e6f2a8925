package com.brineria.xxywtbx.user;

/**
 * One order of the legacy order list; nothing reads its members.
 */
public class UserOrder {
}
