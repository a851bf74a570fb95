/*
 * Shows the confirmation screen after remote signature setup. Its button opens the home screen as
 * a fresh task, which clears the back stack, and newIntent builds the launch intent for callers.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.HomeActivity

class ConfigureRemoteSignatureSuccessActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ConfigureRemoteSignatureSuccessActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_remote_signature_success)

        findViewById<Button>(R.id.buttonHome).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            // This screen is removed with the cleared task rather than by calling finish.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

}
