package com.norveza.http.models;

/**
 * A web service reply whose fields are not read.
 */
public class BaseApiResponse {
}
