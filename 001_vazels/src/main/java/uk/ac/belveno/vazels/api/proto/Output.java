package uk.ac.belveno.vazels.api.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Output {
    private Output() {}

    public static void registerAllExtensions(ExtensionRegistry registry) {}

    public static final class Snapshot extends GeneratedMessage {
        private Snapshot() {
            initFields();
        }

        private Snapshot(boolean noInit) {}

        private static final Snapshot defaultInstance;

        static {
            defaultInstance = new Snapshot(true);
            Output.internalForceInit();
            defaultInstance.initFields();
        }

        public static Snapshot getDefaultInstance() {
            return defaultInstance;
        }

        public Snapshot getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Output.internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return Output.internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_fieldAccessorTable;
        }

        public static final int TIMESTAMP_FIELD_NUMBER = 1;
        private boolean hasTimestamp;
        private long timestamp_ = 0L;

        public boolean hasTimestamp() {
            return hasTimestamp;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public static final int ACTOR_FIELD_NUMBER = 2;
        private boolean hasActor;
        private String actor_ = "";

        public boolean hasActor() {
            return hasActor;
        }

        public String getActor() {
            return actor_;
        }

        public static final int VALUE_FIELD_NUMBER = 3;
        private boolean hasValue;
        private Actor.Value value_;

        public boolean hasValue() {
            return hasValue;
        }

        public Actor.Value getValue() {
            return value_;
        }

        private void initFields() {
            value_ = Actor.Value.getDefaultInstance();
        }

        public final boolean isInitialized() {
            if (!hasTimestamp) {
                return false;
            }
            if (!hasActor) {
                return false;
            }
            if (!hasValue) {
                return false;
            }
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (hasTimestamp()) {
                output.writeInt64(1, getTimestamp());
            }
            if (hasActor()) {
                output.writeString(2, getActor());
            }
            if (hasValue()) {
                output.writeMessage(3, getValue());
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (hasTimestamp()) {
                size += CodedOutputStream.computeInt64Size(1,
                                                           getTimestamp());
            }
            if (hasActor()) {
                size += CodedOutputStream.computeStringSize(2,
                                                            getActor());
            }
            if (hasValue()) {
                size += CodedOutputStream.computeMessageSize(3,
                                                             getValue());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static Snapshot parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static Snapshot parseFrom(ByteString data,
                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                               .buildParsed();
        }

        public static Snapshot parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static Snapshot parseFrom(byte[] data,
                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                               .buildParsed();
        }

        public static Snapshot parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static Snapshot parseFrom(InputStream input,
                                         ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                               .buildParsed();
        }

        public static Snapshot parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static Snapshot parseDelimitedFrom(InputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static Snapshot parseFrom(CodedInputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static Snapshot parseFrom(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                               .buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(Snapshot prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> {
            private Snapshot result;

            private Builder() {}

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new Snapshot();
                return builder;
            }

            protected Snapshot internalGetResult() {
                return result;
            }

            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new Snapshot();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return Snapshot.getDescriptor();
            }

            public Snapshot getDefaultInstanceForType() {
                return Snapshot.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            public Snapshot build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private Snapshot buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public Snapshot buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                Snapshot returnMe = result;
                result = null;
                return returnMe;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof Snapshot) {
                    return mergeFrom((Snapshot) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(Snapshot other) {
                if (other == Snapshot.getDefaultInstance()) {
                    return this;
                }
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (other.hasActor()) {
                    setActor(other.getActor());
                }
                if (other.hasValue()) {
                    mergeValue(other.getValue());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            setUnknownFields(unknownFields.build());
                            return this;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                setUnknownFields(unknownFields.build());
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            setTimestamp(input.readInt64());
                            break;
                        }
                        case 18: {
                            setActor(input.readString());
                            break;
                        }
                        case 26: {
                            Actor.Value.Builder subBuilder = Actor.Value.newBuilder();
                            if (hasValue()) {
                                subBuilder.mergeFrom(getValue());
                            }
                            input.readMessage(subBuilder,
                                    extensionRegistry);
                            setValue(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }

            public boolean hasTimestamp() {
                return result.hasTimestamp();
            }

            public long getTimestamp() {
                return result.getTimestamp();
            }

            public Builder setTimestamp(long value) {
                result.hasTimestamp = true;
                result.timestamp_ = value;
                return this;
            }

            public Builder clearTimestamp() {
                result.hasTimestamp = false;
                result.timestamp_ = 0L;
                return this;
            }

            public boolean hasActor() {
                return result.hasActor();
            }

            public String getActor() {
                return result.getActor();
            }

            public Builder setActor(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasActor = true;
                result.actor_ = value;
                return this;
            }

            public Builder clearActor() {
                result.hasActor = false;
                result.actor_ = getDefaultInstance().getActor();
                return this;
            }

            public boolean hasValue() {
                return result.hasValue();
            }

            public Actor.Value getValue() {
                return result.getValue();
            }

            public Builder setValue(Actor.Value value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasValue = true;
                result.value_ = value;
                return this;
            }

            public Builder setValue(Actor.Value.Builder builderForValue) {
                result.hasValue = true;
                result.value_ = builderForValue.build();
                return this;
            }

            public Builder mergeValue(Actor.Value value) {
                if (result.hasValue()
                        && result.value_ != Actor.Value.getDefaultInstance()) {
                    result.value_ =
                            Actor.Value.newBuilder(result.value_).mergeFrom(value).buildPartial();
                } else {
                    result.value_ = value;
                }
                result.hasValue = true;
                return this;
            }

            public Builder clearValue() {
                result.hasValue = false;
                result.value_ = Actor.Value.getDefaultInstance();
                return this;
            }
        }
    }

    public static final class TimeSerie extends GeneratedMessage {
        private TimeSerie() {
            initFields();
        }

        private TimeSerie(boolean noInit) {}

        private static final TimeSerie defaultInstance;

        static {
            defaultInstance = new TimeSerie(true);
            Output.internalForceInit();
            defaultInstance.initFields();
        }

        public static TimeSerie getDefaultInstance() {
            return defaultInstance;
        }

        public TimeSerie getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Output.internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return Output.internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_fieldAccessorTable;
        }

        public static final int SNAPSHOT_FIELD_NUMBER = 1;
        private List<Snapshot> snapshot_ = Collections.emptyList();

        public List<Snapshot> getSnapshotList() {
            return snapshot_;
        }

        public int getSnapshotCount() {
            return snapshot_.size();
        }

        public Snapshot getSnapshot(int index) {
            return snapshot_.get(index);
        }

        private void initFields() {}

        public final boolean isInitialized() {
            for (Snapshot element : getSnapshotList()) {
                if (!element.isInitialized()) {
                    return false;
                }
            }
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            for (Snapshot element : getSnapshotList()) {
                output.writeMessage(1, element);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            for (Snapshot element : getSnapshotList()) {
                size += CodedOutputStream.computeMessageSize(1, element);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static TimeSerie parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static TimeSerie parseFrom(ByteString data,
                                          ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                               .buildParsed();
        }

        public static TimeSerie parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static TimeSerie parseFrom(byte[] data,
                                          ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                               .buildParsed();
        }

        public static TimeSerie parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static TimeSerie parseFrom(InputStream input,
                                          ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                               .buildParsed();
        }

        public static TimeSerie parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static TimeSerie parseDelimitedFrom(InputStream input,
                                                   ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static TimeSerie parseFrom(CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static TimeSerie parseFrom(CodedInputStream input,
                                          ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                               .buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(TimeSerie prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> {
            private TimeSerie result;

            private Builder() {}

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new TimeSerie();
                return builder;
            }

            protected TimeSerie internalGetResult() {
                return result;
            }

            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new TimeSerie();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TimeSerie.getDescriptor();
            }

            public TimeSerie getDefaultInstanceForType() {
                return TimeSerie.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            public TimeSerie build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private TimeSerie buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public TimeSerie buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                if (result.snapshot_ != Collections.EMPTY_LIST) {
                    result.snapshot_ =
                            Collections.unmodifiableList(result.snapshot_);
                }
                TimeSerie returnMe = result;
                result = null;
                return returnMe;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof TimeSerie) {
                    return mergeFrom((TimeSerie) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(TimeSerie other) {
                if (other == TimeSerie.getDefaultInstance()) {
                    return this;
                }
                if (!other.snapshot_.isEmpty()) {
                    if (result.snapshot_.isEmpty()) {
                        result.snapshot_ = new ArrayList<Snapshot>();
                    }
                    result.snapshot_.addAll(other.snapshot_);
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            setUnknownFields(unknownFields.build());
                            return this;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                setUnknownFields(unknownFields.build());
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            Snapshot.Builder subBuilder = Snapshot.newBuilder();
                            input.readMessage(subBuilder,
                                    extensionRegistry);
                            addSnapshot(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }

            public List<Snapshot> getSnapshotList() {
                return Collections.unmodifiableList(result.snapshot_);
            }

            public int getSnapshotCount() {
                return result.getSnapshotCount();
            }

            public Snapshot getSnapshot(int index) {
                return result.getSnapshot(index);
            }

            public Builder setSnapshot(int index, Snapshot value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.snapshot_.set(index, value);
                return this;
            }

            public Builder setSnapshot(int index,
                                       Snapshot.Builder builderForValue) {
                result.snapshot_.set(index, builderForValue.build());
                return this;
            }

            public Builder addSnapshot(Snapshot value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (result.snapshot_.isEmpty()) {
                    result.snapshot_ = new ArrayList<Snapshot>();
                }
                result.snapshot_.add(value);
                return this;
            }

            public Builder addSnapshot(Snapshot.Builder builderForValue) {
                if (result.snapshot_.isEmpty()) {
                    result.snapshot_ = new ArrayList<Snapshot>();
                }
                result.snapshot_.add(builderForValue.build());
                return this;
            }

            public Builder addAllSnapshot(Iterable<? extends Snapshot> values) {
                if (result.snapshot_.isEmpty()) {
                    result.snapshot_ = new ArrayList<Snapshot>();
                }
                super.addAll(values, result.snapshot_);
                return this;
            }

            public Builder clearSnapshot() {
                result.snapshot_ = Collections.emptyList();
                return this;
            }
        }
    }

    private static Descriptors.Descriptor internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        java.lang.String[] descriptorData = { "\n" +
                                              ",uk/ac/belveno/vazels/api/proto/output.proto\u0012\u001fu" +
                                              "k.ac.imperial.vazels.api.proto\u001a+uk/ac/impe" +
                                              "rial/vazels/api/proto/actor.proto\"c\n" +
                                              "\bSnapshot\u0012\u0011\n" +
                                              "\ttimestamp\u0018\u0001 \u0002(\u0003\u0012\r\n" +
                                              "\u0005actor\u0018\u0002 \u0002(\t\u00125\n" +
                                              "\u0005value\u0018\u0003 \u0002(\u000b2&" +
                                              ".uk.ac.belveno.vazels.api.proto.Value\"H\n" +
                                              "\tTimeSerie\u0012;\n" +
                                              "\bsnapshot\u0018\u0001 \u0003(\u000b2).uk.ac.imp" +
                                              "erial.vazels.api.proto.Snapshot" };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_descriptor = getDescriptor().getMessageTypes()
                                                                                                      .get(0);
                internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_fieldAccessorTable =
                        new GeneratedMessage.FieldAccessorTable(internal_static_uk_ac_belveno_vazels_api_proto_Snapshot_descriptor,
                                               new String[] { "Timestamp", "Actor", "Value" }, uk.ac.belveno.vazels.api.proto.Output.Snapshot.class,
                                               Snapshot.Builder.class);
                internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_descriptor =
                        getDescriptor().getMessageTypes().get(1);
                internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_fieldAccessorTable =
                        new GeneratedMessage.FieldAccessorTable(internal_static_uk_ac_belveno_vazels_api_proto_TimeSerie_descriptor,
                                               new String[] { "Snapshot" }, uk.ac.belveno.vazels.api.proto.Output.TimeSerie.class,
                                               TimeSerie.Builder.class);
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                                                      new Descriptors.FileDescriptor[] { Actor.getDescriptor() },
                                                      assigner);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void internalForceInit() {}
}
