/*
 * An outcome is either Success with data or Failure with an exception.
 */
package com.evlaLin.mediation.sdk.bean

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Failure(val exception: Exception) : ApiResult<Nothing>()
}
