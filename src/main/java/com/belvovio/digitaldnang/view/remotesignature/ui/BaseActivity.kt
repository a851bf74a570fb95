package com.belvovio.digitaldnang.view.remotesignature.ui

import com.belvovio.digitaldnang.view.TaskActivity

/**
 * Base of the remote signature screens: the app's TaskActivity (messages, dialogs, permissions).
 */
abstract class BaseActivity : TaskActivity()
