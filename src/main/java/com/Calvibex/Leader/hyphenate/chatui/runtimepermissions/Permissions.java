package com.Calvibex.Leader.hyphenate.chatui.runtimepermissions;

/**
 * 该枚举定义了app或线程是否能操作某权限.
 * 应用权限或线程权限的枚举<br>
 * Enumeration to handle whether an app or thread can do an operation or not.
 * 是否有操作权限的枚举<br>
 */
enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
