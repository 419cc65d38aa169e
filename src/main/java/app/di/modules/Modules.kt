/*
 * Registers Koin definitions: view models are rebuilt on every request, the data source and
 * repositories are single shared instances, and each get() argument is resolved by type.
 */
@file:JvmName("Modules")

package app.di.modules

import app.feedback.data.FeedbackRemoteDataSource
import org.koin.dsl.module

@JvmField
val factoryModule = module {
    factory {
        com.ui.viewmodel.FeedbackViewModel(
            feedbackRepository = get()
        )
    }
    factory {
        com.ui.viewmodel.UpdateViewModel(get())
    }
}

@JvmField
val singleModule = module {
    single { FeedbackRemoteDataSource() }

    single {
        app.feedback.data.UpdateRepository(
            mainDatasource = get()
        )
    }

    single {
        app.feedback.data.FeedbackRepository(
            get()
        )
    }
}

val modules = listOf(
    factoryModule,
    singleModule
)
