/*
 * Declares four lifecycle callbacks: start, progress, finish, and failure with a message.
 */
package com.norlabex.cat.fcd.player.interfaces;

public interface BaseInterface {

    void atStart();

    void atProcess();

    void onFinish();

    void onFailed(String message);

}
