/*
 * Immutable value holding the five install referrer fields that the serializer writes and reads.
 * Fields are set once in the constructor and exposed by getters; equals and hashCode use the same
 * five values through Objects.equals and Objects.hash, so instances with equal fields, nulls
 * included, behave as the same key in hash-based collections.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl.model;

import java.util.Objects;

/**
 * Реферрер установки.
 */
public final class InstallReferrer {

    /**
     * (String) - packageName пакета
     */
    private final String packageName;

    /**
     * (String) - идентификатор реферрера
     */
    private final String referrerId;

    /**
     * (Long) - timestamp получения данных (String referrerId)
     */
    private final Long receivedTimestamp;

    /**
     * (Long) - timestamp установки приложения
     */
    private final Long installAppTimestamp;

    /**
     * (Long) - версия приложения
     */
    private final Long versionCode;

    /**
     * No argument is checked, so any field may be null; the serializer passes primitive longs,
     * which autobox here.
     */
    public InstallReferrer(final String packageName,
                           final String referrerId,
                           final Long receivedTimestamp,
                           final Long installAppTimestamp,
                           final Long versionCode) {
        this.packageName = packageName;
        this.referrerId = referrerId;
        this.receivedTimestamp = receivedTimestamp;
        this.installAppTimestamp = installAppTimestamp;
        this.versionCode = versionCode;
    }

    public Long getInstallAppTimestamp() {
        return installAppTimestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public String getReferrerId() {
        return referrerId;
    }

    public Long getVersionCode() {
        return versionCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test also rejects null, and because the class is final no subclass can
        // make equality asymmetric.
        if (!(o instanceof InstallReferrer)) return false;
        final InstallReferrer that = (InstallReferrer) o;
        // Objects.equals compares the Long fields by value and treats two nulls as equal, so two
        // separately boxed timestamps of 1700 still match.
        return Objects.equals(this.getPackageName(), that.getPackageName()) &&
                Objects.equals(this.getReferrerId(), that.getReferrerId()) &&
                Objects.equals(this.getReceivedTimestamp(), that.getReceivedTimestamp()) &&
                Objects.equals(this.getInstallAppTimestamp(), that.getInstallAppTimestamp()) &&
                Objects.equals(this.getVersionCode(), that.getVersionCode());
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping equal instances at equal hash
        // codes as HashMap and HashSet require.
        return Objects.hash(
                this.getPackageName(),
                this.getReferrerId(),
                this.getReceivedTimestamp(),
                this.getInstallAppTimestamp(),
                this.getVersionCode()
        );
    }

}
