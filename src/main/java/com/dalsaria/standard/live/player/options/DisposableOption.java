package com.dalsaria.standard.live.player.options;

/**
 * A value used once: getAndReset hands it out and puts the reset value back.
 */
public class DisposableOption<T> {
    private T value;
    private final T resetValue;

    public DisposableOption(T value, T resetValue) {
        this.value = value;
        this.resetValue = resetValue;
    }

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public T getAndReset() {
        T current = value;
        value = resetValue;
        return current;
    }
}
