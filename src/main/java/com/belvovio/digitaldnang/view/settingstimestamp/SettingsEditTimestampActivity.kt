/*
 * Shows a form for adding a timestamp provider or editing an existing one. Callers build the
 * launch Intent with newIntent, and onCreate prefills the form from the passed model before
 * setting up the header and save button. Both of these branch on whether the model field is set.
 * On save, the name and URL must be non-empty; updateModel or saveNewModel then writes through the
 * repository, closing the screen on success or showing a toast on failure.
 */
package com.belvovio.digitaldnang.view.settingstimestamp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepository
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.TaskActivity
import com.google.android.material.textfield.TextInputLayout

class SettingsEditTimestampActivity : TaskActivity() {

    /**
     * The repository is created on first access, which is the first save that passes validation.
     */
    private val providersRepository : TimestampProviderRepository by lazy {
        val dataSource =
            TimestampProviderDataSourceImpl(applicationContext)
        TimestampProviderRepositoryImpl(dataSource)
    }

    /**
     * This field is set only in edit mode, and it decides whether saving updates an entry or adds
     * a new one.
     */
    private var model : TimestampProviderModel? = null
    private var inEditMode = false

    companion object {
        private const val EXTRA_MODEL = "MODEL"
        private const val EXTRA_EDIT_MODE = "EDIT_MODE"

        /**
         * The edit flag is written only when true, and it is read with a default of false. It has
         * no effect without a model, because onCreate reads it only when the model extra is
         * present.
         */
        fun newIntent(
            context: Context,
            model: TimestampProviderModel? = null,
            editMode : Boolean = false
        ): Intent {
            val intent = Intent(context, SettingsEditTimestampActivity::class.java)
            if (model != null) {
                intent.putExtra(EXTRA_MODEL, model)
            }
            if (editMode)
                intent.putExtra(EXTRA_EDIT_MODE, editMode)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings_edit_timestamp)

        // Fill the fields
        if (intent.hasExtra(EXTRA_MODEL)) {
            // Outside edit mode, the model only prefills the fields through a local value and the
            // model field stays null. The header then reads as a new provider, and saving adds a
            // new entry. In both branches the extra must be a TimestampProviderModel, or !!
            // throws.
            inEditMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false)

            if (inEditMode) {
                model = intent.getSerializableExtra(EXTRA_MODEL) as? TimestampProviderModel
                showModelData(model!!)
            } else {
                val model = intent.getSerializableExtra(EXTRA_MODEL) as? TimestampProviderModel
                showModelData(model!!)
            }
        }

        // These calls must run after the model field is set, because both read it.
        configureHeader()
        configureSaveButton()

    }

    private fun configureHeader() {
        findViewById<ImageView>(R.id.header_image).setImageResource(R.drawable.ic_timestamp)
        if (model != null) {
            findViewById<TextView>(R.id.textViewHeaderLine1).text = model!!.name
            findViewById<TextView>(R.id.textViewHeaderLine2).text = model!!.url
        } else {
            findViewById<TextView>(R.id.textViewHeaderLine1).setText(R.string.new_provider)
            findViewById<TextView>(R.id.textViewHeaderLine2).setText(R.string.new_provider_fill_mandatory_fields)
        }
    }

    private fun configureSaveButton() {
        findViewById<Button>(R.id.buttonSaveProvider).apply {
            setOnClickListener {
                if (isValid()) {
                    if(model != null) {
                        updateModel()
                    } else {
                        saveNewModel()
                    }
                } else {
                    showValidationError()
                }
            }

            setText(
                getString(
                    if(model == null) {
                        R.string.add_new_timestamp_provider
                    } else {R.string.save_timestamp_provider}
                )
            )
        }
    }

    /**
     * Only the URL and name are required. Length counts whitespace, so a name of a single space
     * passes.
     */
    private fun isValid() : Boolean {
        return (findViewById<TextInputLayout>(R.id.editTextUrl).editText?.length() ?: 0) > 0 &&
                (findViewById<TextInputLayout>(R.id.editTextName).editText?.length() ?: 0) > 0

    }

    private fun showValidationError() {
        showErrorMessage(getString(R.string.timestamp_provider_validation_error))
    }

    private fun showErrorMessage(message: String) {
        Toast.makeText(this@SettingsEditTimestampActivity, message, Toast.LENGTH_SHORT).show()
    }

    private fun showModelData(model: TimestampProviderModel) {
        findViewById<TextInputLayout>(R.id.editTextUrl).editText?.setText(model.url)
        findViewById<TextInputLayout>(R.id.editTextName).editText?.setText(model.name)
        findViewById<TextInputLayout>(R.id.editTextPassword).editText?.setText(model.password)
        findViewById<TextInputLayout>(R.id.editTextUsername).editText?.setText(model.username)
        findViewById<TextInputLayout>(R.id.editTextPolicyOid).editText?.setText(model.policyOid)
    }

    private fun updateModel() {
        // The old name is captured before the copy because the repository looks up the stored
        // entry by it. For example, renaming "A" to "B" calls update("A", entry named "B").
        val modelName = model?.name

        val modelUsername =  findViewById<TextInputLayout>(R.id.editTextUsername).editText?.text?.toString()

        val modelPassword = findViewById<TextInputLayout>(R.id.editTextPassword).editText?.text?.toString()

        model = model?.copy(
            name = findViewById<TextInputLayout>(R.id.editTextName).editText?.text.toString(),
            url = findViewById<TextInputLayout>(R.id.editTextUrl).editText?.text.toString(),
            username = modelUsername,
            password = if (modelUsername == "") "" else modelPassword,
            policyOid = findViewById<TextInputLayout>(R.id.editTextPolicyOid).editText?.text?.toString(),
        )

        // If there is no stored name, nothing is written and the screen stays open.
        if(modelName != null) {
            if (providersRepository.update(modelName, model!!))
                finish()
            else showErrorMessage(getString(R.string.timestamp_provider_updating_error))
        }
    }

    private fun saveNewModel() {
        val modelUsername =
            findViewById<TextInputLayout>(R.id.editTextUsername).editText?.text?.toString()

        val modelPassword = findViewById<TextInputLayout>(R.id.editTextPassword).editText?.text?.toString()

        // The arguments are positional, so their order must match the constructor's parameter
        // order.
        val newModel = TimestampProviderModel(
            findViewById<TextInputLayout>(R.id.editTextName).editText?.text.toString(),
            findViewById<TextInputLayout>(R.id.editTextUrl).editText?.text.toString(),
            modelUsername,
            if (modelUsername != "") modelPassword
            else "",
            findViewById<TextInputLayout>(R.id.editTextPolicyOid).editText?.text?.toString()
        )

        if (providersRepository.add(newModel))
            finish()
        else showErrorMessage(getString(R.string.timestamp_provider_saving_error))
    }
}
