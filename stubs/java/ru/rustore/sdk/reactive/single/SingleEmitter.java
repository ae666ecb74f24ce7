// Stand-in for the RuStore reactive SDK (not served by the registry): receives the one outcome
// of a Single; the first call wins.
package ru.rustore.sdk.reactive.single;

public interface SingleEmitter<T> {
    void success(T value);

    void error(Throwable error);
}
