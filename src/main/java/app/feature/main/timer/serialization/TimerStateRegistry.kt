/*
 * Builds a single Gson instance that reads and writes TimerState polymorphically, tagging each
 * registered subtype with a label and restoring that subclass on read. The timerStates property is
 * declared first, so it is initialised before gson uses it.
 */
package app.feature.main.timer.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import app.call.ui.setting.TimerState

/**
 * Type adapter factory for all [TimerState] subtypes
 */
val timerStates: RuntimeTypeAdapterFactory<TimerState> = RuntimeTypeAdapterFactory
    .of(TimerState::class.java).apply {
        // With no label given, each subtype is tagged by its simple class name, so renaming a
        // subclass changes stored JSON.
        registerSubtype(TimerState.Idle::class.java)
        registerSubtype(TimerState.Running::class.java)

        registerSubtype(TimerState.Paused::class.java)
        registerSubtype(TimerState.Resumed::class.java)

        registerSubtype(TimerState.Finished::class.java)
        registerSubtype(TimerState.Ended::class.java)
        registerSubtype(TimerState.CacheOps::class.java)

        // A subtype missing from this list cannot be serialized.
        registerSubtype(TimerState.TimerStateHolder::class.java)
    }

/**
 * 注册了计时器状态类型的Gson实例
 */
val gson: Gson = GsonBuilder().registerTypes(timerStates).create()

/**
 * 将所有给定的工厂注册到此GsonBuilder
 */
fun GsonBuilder.registerTypes(vararg types: TypeAdapterFactory): GsonBuilder {
    for (factory in types) {
        registerTypeAdapterFactory(factory)
    }
    // Returns the same builder so that create() can be chained.
    return this
}
