// A stand-in for androidx.hilt:hilt-work's HiltWrapper_WorkerFactoryModule (hilt-work is not
// served by any registry reachable from this build). The checked-in component only names this
// module; its binding is made by WorkerFactoryModule_ProvideFactoryFactory.
package androidx.hilt.work;

@dagger.Module
public final class HiltWrapper_WorkerFactoryModule {
}
