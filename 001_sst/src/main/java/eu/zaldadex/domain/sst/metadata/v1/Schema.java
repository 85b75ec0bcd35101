/*
 * Collects the string names of classes and properties used to describe raw result and
 * interpretation suites and their items, as constants that other code can use instead of literals.
 * The arrays at the end group these names by kind of resource. Each array is built from the
 * constants declared above it, so a new property needs its constant first and then an entry in the
 * arrays of the kinds that carry it.
 */
package eu.zaldadex.domain.sst.metadata.v1;

/**
 * Fields of an interface are implicitly public, static and final, so the repeated modifiers change
 * nothing. Each String here is a compile-time constant that is copied into callers' compiled code,
 * so changing a value means rebuilding those callers.
 */
public interface Schema {

	// Classes
	public static final String SUITE = "Suite";
	public static final String SUITE_ITEM = "SuiteItem";
	public static final String DATA_ITEM = "DataItem";
	public static final String RAW_RESULT = "RawResult";
	public static final String INTERPRETATION = "Interpretation";

	// Properties
	public static final String HAS_SUITE_ITEM = "hasSuiteItem";
	public static final String HAS_DATA_ITEM = "hasDataItem";
	public static final String IS_LOCATED_AT = "isLocatedAt";


	public static final String HAS_COMPONENT_TYPE = "hasComponentType";
	public static final String FROM_RAW_RESULTS = "fromRawResults";
	public static final String HAS_NAME = "hasName";
	/**
	 * Listed in four of the property arrays below: raw result item, raw result data item,
	 * interpretation item and criterion item.
	 */
	public static final String IDENTIFIER = "identifier";

	public static final String RAW_RESULT_SUITE = "RawResultSuite";
	public static final String RAW_RESULT_ITEM = "RawResultItem";
	public static final String CRITERION_ITEM = "CriterionItem";
	public static final String INTERPRETATION_SUITE = "InterpretationSuite";
	public static final String INTERPRETATION_ITEM = "InterpretationItem";

	public static final String OF_USER = "ofUser";
	public static final String OF_TOOL_VERSION = "ofToolVersion";
	public static final String EXECUTION_PROBLEM_IN_PLATFORM = "executionProblemInPlatform";
	public static final String EXECUTION_PROBLEM_IN_TOOL = "executionProblemInTool";
	
	public static final String OF_SUITE_ITEM = "ofSuiteItem";
	public static final String HAS_CRITERION_ITEM = "hasCriterionItem";


	public static final String HAS_CRITERION = "hasCriterion";
	public static final String HAS_VALUE = "hasValue";

	// properties of Raw Result Suite

	public static final String RAW_RESULT_SUITE_PROPERTIES[] = { OF_TOOL_VERSION, HAS_SUITE_ITEM,
		OF_USER };

	// properties of Raw Result Suite Item

	public static final String RAW_RESULT_SUITE_ITEM_PROPERTIES[] = { HAS_DATA_ITEM, EXECUTION_PROBLEM_IN_PLATFORM,
		EXECUTION_PROBLEM_IN_TOOL, IDENTIFIER, OF_SUITE_ITEM };


	// properties of Raw Result Data Item

	public static final String RAW_RESULT_DATA_ITEM_PROPERTIES[] = { IS_LOCATED_AT, IDENTIFIER, HAS_COMPONENT_TYPE};

	// properties of Interpretation Suite

	public static final String INTERPRETATION_SUITE_PROPERTIES[] = { FROM_RAW_RESULTS, HAS_SUITE_ITEM };

	// properties of Interpretation Suite Item

	public static final String INTERPRETATION_SUITE_ITEM_PROPERTIES[] = { IDENTIFIER, OF_SUITE_ITEM, HAS_CRITERION_ITEM };


	// properties of Interpretation Criterion Item

	public static final String INTERPRETATION_CRITERION_ITEM_PROPERTIES[] = { IDENTIFIER, HAS_CRITERION, HAS_VALUE };




}
