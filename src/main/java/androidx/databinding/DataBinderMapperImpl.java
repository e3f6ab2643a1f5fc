/*
 * Builds the app-wide data-binding mapper by registering each module's generated mapper in turn in
 * the constructor. The merged base class then asks these mappers when a layout's binding is
 * needed.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: collects the project's data-binding mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torvenor.kyc_offline.DataBinderMapperImpl());
        addMapper(new com.torvenor.digioupi.DataBinderMapperImpl());
        addMapper(new com.torvenor.kyc_native_camera.DataBinderMapperImpl());
        addMapper(new com.torvenor.kyc_ml.DataBinderMapperImpl());
        addMapper(new com.torvenor.kyc_workflow.DataBinderMapperImpl());
    }
}
