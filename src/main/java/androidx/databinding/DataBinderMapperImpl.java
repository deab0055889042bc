package androidx.databinding;

/**
 * What the data-binding compiler generates as the entry mapper that DataBindingUtil loads by name:
 * it hands lookups on to the app's generated mapper (written here, since the build has no Gradle plugin).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		addMapper(new com.brararen.activity.DataBinderMapperImpl());
	}
}
