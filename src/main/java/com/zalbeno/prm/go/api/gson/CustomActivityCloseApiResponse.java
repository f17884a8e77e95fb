/*
 * Carries only the inherited error code, message and next link.
 */
package com.zalbeno.prm.go.api.gson;

public class CustomActivityCloseApiResponse extends BaseApiResponse {
}
