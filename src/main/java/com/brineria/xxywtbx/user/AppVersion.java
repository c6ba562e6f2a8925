package com.brineria.xxywtbx.user;

/**
 * The legacy version reply; nothing reads its members.
 */
public class AppVersion {
}
