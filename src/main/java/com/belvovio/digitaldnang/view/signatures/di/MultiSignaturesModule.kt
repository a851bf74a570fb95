/*
 * Dagger module that supplies FileSignerManager as a MultiFileSignerManager built from the
 * application context.
 */
package com.belvovio.digitaldnang.view.signatures.di

import android.content.Context
import com.belvovio.digitaldnang.view.signatures.manager.FileSignerManager
import com.belvovio.digitaldnang.view.signatures.manager.MultiFileSignerManager
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
object MultiSignaturesModule {

    /**
     * Without a scope annotation, each request builds a new manager.
     */
    @Provides
    fun provideFileSignerManager(@ApplicationContext context: Context): FileSignerManager {
        return MultiFileSignerManager(context)
    }
}
