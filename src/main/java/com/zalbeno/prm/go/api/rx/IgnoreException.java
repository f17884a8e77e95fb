package com.zalbeno.prm.go.api.rx;

/**
 * Custom throw-able exception to be used to prevent un-necessary messages from being pushed.
 */
public class IgnoreException extends RuntimeException {}
