// A stand-in for androidx.hilt:hilt-work's generated WorkerFactoryModule_ProvideFactoryFactory
// (hilt-work is not served by any registry reachable from this build): builds the
// HiltWorkerFactory from the map of assisted worker factories.
package androidx.hilt.work;

import androidx.work.ListenableWorker;

import java.util.Map;

import javax.inject.Provider;

public final class WorkerFactoryModule_ProvideFactoryFactory {

    private WorkerFactoryModule_ProvideFactoryFactory() {
    }

    public static HiltWorkerFactory provideFactory(
            Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workerFactories) {
        return new HiltWorkerFactory(workerFactories);
    }
}
