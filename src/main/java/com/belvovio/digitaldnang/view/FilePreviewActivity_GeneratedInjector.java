/*
 * Declares one method that injects dependencies into a FilePreviewActivity.
 */
package com.belvovio.digitaldnang.view;

public interface FilePreviewActivity_GeneratedInjector {
  void injectFilePreviewActivity(FilePreviewActivity filePreviewActivity);
}
