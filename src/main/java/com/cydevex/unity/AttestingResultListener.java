/*
 * Callback pair receiving an attestation's JWS result or its failure message.
 */
package com.cydevex.unity;

public interface AttestingResultListener {
  // 成功時呼び出されます
  void onSuccess(String jwsResult);
  // 失敗時呼び出されます
  void onFailure(String message);
}
