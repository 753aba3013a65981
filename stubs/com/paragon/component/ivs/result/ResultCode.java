package com.paragon.component.ivs.result;

/**
 * Replacement for the IVS client library's result codes: the statuses the module tells apart,
 * and ERROR for any other failure.
 */
public enum ResultCode
{
    OK,
    HTTP_CODE_401_UNAUTHORIZED,
    HTTP_CODE_401_UNAUTHORIZED_LOGIN,
    HTTP_CODE_401_UNAUTHORIZED_PASSWORD,
    HTTP_CODE_403_FORBIDDEN_DEVICE_LIMIT,
    ERROR
}
