/*
 * Base activity that fills two spinners on every start: timestamp formats from a string-array
 * resource and providers from a lazily built repository. Picking a format shows its description
 * and then calls the subclass hook onTimestampFormatSelected. selectionIsValid reads the provider
 * spinner's current selection. The subclass layout must contain both spinners and the description
 * text view.
 */
package com.belvovio.digitaldnang.view.timestamp

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSource
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepository
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.FileInfoBaseActivity

abstract class TimestampBaseActivity : FileInfoBaseActivity() {

    /**
     * Built on first access, which happens in loadTimestampProviders. It uses the application
     * context, so it does not hold this activity.
     */
    private val providersRepository: TimestampProviderRepository by lazy {
        val source: TimestampProviderDataSource = TimestampProviderDataSourceImpl(applicationContext)
        TimestampProviderRepositoryImpl(source)
    }

    override fun onStart() {
        super.onStart()
        // Both spinners get fresh adapters each time the activity becomes visible, not only once
        // at creation.
        updateTimestampFormatsUI()
        loadTimestampProviders()
    }


    private fun updateTimestampFormatsUI() {
        val spinnerAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.timestamp_formats,
                R.layout.spinner_list_item_right_blue
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_blue)
        findViewById<Spinner>(R.id.spinnerTimestampFormats).adapter = spinnerAdapter

        findViewById<Spinner>(R.id.spinnerTimestampFormats).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Resource array items come back as CharSequence. If an item is not a String, the
                // safe cast yields null and the selection is ignored.
                val selectedFormat = findViewById<Spinner>(R.id.spinnerTimestampFormats).adapter.getItem(position) as? String
                selectedFormat?.let {
                    findViewById<TextView>(R.id.textViewTimestampFormatDescr).text = getTimestampFormatDescription(it)
                    onTimestampFormatSelected(it)
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {

            }
        }
    }

    private fun getTimestampFormatDescription(format: String): String {
        // Only these four codes have their own text; any other value, for example an unknown code,
        // gets the "none" description.
        return when (format) {
            "M7M" -> getString(R.string.timestamp_format_m7m)
            "TST" -> getString(R.string.timestamp_format_tst)
            "TSD" -> getString(R.string.timestamp_format_tsd)
            "TSR" -> getString(R.string.timestamp_format_tsr)
            else -> getString(R.string.timestamp_format_none)
        }
    }

    private fun loadTimestampProviders() {
        val spinnerAdapter = ArrayAdapter<TimestampProviderModel>(
                this,
                R.layout.spinner_list_item_right_blue
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_blue)
        // If the repository returns an empty list, the spinner has no selected item and
        // selectionIsValid returns false.
        spinnerAdapter.addAll(providersRepository.all)
        findViewById<Spinner>(R.id.spinnerTimestampProvider).adapter = spinnerAdapter
    }

    abstract fun onTimestampFormatSelected(format: String)

    fun selectionIsValid(): Boolean {
        // Returns false when nothing is selected (null) or when the selected item is not a
        // TimestampProviderModel.
        return findViewById<Spinner>(R.id.spinnerTimestampProvider).selectedItem as? TimestampProviderModel != null
    }
}
