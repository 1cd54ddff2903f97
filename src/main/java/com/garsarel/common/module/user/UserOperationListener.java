/*
 * Receives the integer result code of each user operation.
 */
package com.garsarel.common.module.user;

public interface UserOperationListener {

    public void success(int errorCode);

    void fail(int errorCode);
}
