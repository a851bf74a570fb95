/*
 * Declares the one method a component calls to fill a FilePreviewFragment's injected fields.
 */
package com.belvovio.digitaldnang.view.fragments;

public interface FilePreviewFragment_GeneratedInjector {
  void injectFilePreviewFragment(FilePreviewFragment filePreviewFragment);
}
