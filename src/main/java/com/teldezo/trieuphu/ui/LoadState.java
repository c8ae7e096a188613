/*
 * Names the states of a data load: in progress, failed, finished, offline or empty.
 */
package com.teldezo.trieuphu.ui;

public enum LoadState {
    GET_DATA,
    GET_DATA_ERROR,
    GET_DATA_FINISH,
    NO_CONNECTION,
    NO_DATA,
}
