/*
 * Holds the EDI conversion settings and keeps a live engine object that matches the chosen
 * standard. Setters for options that engines use push each new value into the current engine when
 * that standard's engine accepts it. setEdiStandard rebuilds the engine from the option fields
 * stored so far, so an option reaches the engine whether it is set before or after the standard.
 * accessProperty maps named string properties onto these fields and setters, and passes unknown
 * names to the base class. handleSegmentEvent routes schema events by validation level, and
 * buildSchemaReport writes the loaded schema trees out as indented text.
 */
package AlvaTia;

import java.util.Vector;

/**
 * Configuration for EDI conversion, with shared handling of config property get/set.
 */
public class EdiConversionConfig extends ConfigBase implements SegmentEventHandler {
	/**
	 * Starts at 0, the standard whose case builds an X12Engine, which matches the engine field's
	 * initial value.
	 */
	private int ediStandard = 0;
	private int schemaFormat = 0;
	// 0=ignore, 1=warn, 2=fail
	private int validationLevel = 1;
	private String loopIdentifier = "Loop";
	private String rootElement = "";
	private String schemaVersion = "";
	private String schemaType = "";
	private String schemaDictionaryFile = "";
	/**
	 * This field and the three below outlive engine swaps, because setEdiStandard copies them into
	 * each engine it builds.
	 */
	private boolean isaRepetitionSeparator = true;
	private boolean allowSpaceDelimiter = true;
	private boolean checkIsaQualifiers = true;
	private boolean x12AllowGs6DigitsDate = false;
	private boolean outputCommentsToJson = true;
	private String jsonElementPrefix = "";
	private int xmlCommentsMode = 0;
	private SchemaFileSet schemaFiles = new SchemaFileSet();
	/**
	 * Replaced on each setEdiStandard call with a known standard; no code in this class assigns
	 * null to it.
	 */
	private EdiEngine engine = new X12Engine();

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            The source (optionally) for the config.
	 */
	public EdiConversionConfig(Object source) {
		super(source);
	}

	public String getEngineName() {
		return engine.getName();
	}

	/**
	 * @return the ediStandard
	 */
	public int getEdiStandard() {
		return ediStandard;
	}

	/**
	 * @param ediStandard
	 *            the ediStandard to set
	 */
	public void setEdiStandard(int ediStandard) {
		this.ediStandard = ediStandard;

		// A value outside 0 to 7 is still stored, but the previous engine stays in place. For
		// example, setEdiStandard(9) keeps the old engine, while getEdiStandard returns 9.
		switch (this.ediStandard) {
		case 0:
			// The separator goes to the constructor, and the space delimiter, qualifier check and
			// GS date flags follow, so values set while another standard was active take effect
			// here.
			this.engine = new X12Engine(isaRepetitionSeparator);
			((X12Engine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
			this.engine.setCheckQualifiers(checkIsaQualifiers);
			((X12Engine)engine).setAllowGs6DigitsDate(x12AllowGs6DigitsDate);
			break;
		case 1:
			// Only the qualifier check applies to this engine; the engines for 3, 4, 5 and 7
			// receive none of the stored options.
			this.engine = new QualifierCheckingEngine();
			this.engine.setCheckQualifiers(checkIsaQualifiers);
			break;
		case 2:
			this.engine = new SeparatorAwareEngine(isaRepetitionSeparator);
			((SeparatorAwareEngine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
			this.engine.setCheckQualifiers(checkIsaQualifiers);
			break;
		case 3:
			this.engine = new BasicEdiEngine();
			break;
		case 4:
			this.engine = new PlainEdiEngine();
			break;
		case 5:
			this.engine = new SimpleEdiEngine();
			break;
		case 6:
			// Only this engine receives the JSON element prefix and the comment flag.
			this.engine = new JsonOutputEngine();
			((JsonOutputEngine)engine).setRepetitionSeparator(isaRepetitionSeparator);
			((JsonOutputEngine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
			((JsonOutputEngine)engine).setElementPrefix(jsonElementPrefix);
			((JsonOutputEngine)engine).setOutputComments(outputCommentsToJson);
			this.engine.setCheckQualifiers(checkIsaQualifiers);
			break;
		case 7:
			this.engine = new LiteEdiEngine();
			break;

		}
	}

	/**
	 * @return the schemaFormat
	 */
	public int getSchemaFormat() {
		return schemaFormat;
	}

	/**
	 * @param schemaFormat
	 *            the schemaFormat to set
	 */
	public void setSchemaFormat(int schemaFormat) {
		this.schemaFormat = schemaFormat;
	}

	/**
	 * @return the strictSchemaValidation
	 */
	public int getStrictSchemaValidation() {
		return validationLevel;
	}

	public void setStrictSchemaValidation(int validationLevel) {
		this.validationLevel = validationLevel;
	}

	/**
	 * @return the isaRepetitionSeparator
	 */
	public boolean isIsaRepetitionSeparator() {
		return isaRepetitionSeparator;
	}

	/**
	 * @param isaRepetitionSeparator
	 *            the isaRepetitionSeparator to set
	 */
	public void setIsaRepetitionSeparator(boolean isaRepetitionSeparator) {
		this.isaRepetitionSeparator = isaRepetitionSeparator;
		// Each cast relies on setEdiStandard having built that class for this standard. For any
		// other standard the value is only stored, and it takes effect when an engine that uses it
		// is next built.
		if (this.ediStandard == 0) {
			((X12Engine)engine).setRepetitionSeparator(isaRepetitionSeparator);;
		}
		if (this.ediStandard == 2) {
			((SeparatorAwareEngine)engine).setRepetitionSeparator(isaRepetitionSeparator);;
		}
        if (this.ediStandard == 6) {
        	((JsonOutputEngine)engine).setRepetitionSeparator(isaRepetitionSeparator);;
        }
	}

	/**
	 * @return the allowSpaceDelimiter
	 */
	public boolean isAllowSpaceCharAsComponentDelimiter() {
		return allowSpaceDelimiter;
	}

	/**
	 * @param allowSpaceDelimiter
	 *            the allowSpaceDelimiter to set
	 */
	public void setAllowSpaceCharAsComponentDelimiter(boolean allowSpaceDelimiter) {
		this.allowSpaceDelimiter = allowSpaceDelimiter;
		if (this.ediStandard == 0) {
			((X12Engine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
		}
		if (this.ediStandard == 2) {
			((SeparatorAwareEngine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
		}
        if (this.ediStandard == 6) {
        	((JsonOutputEngine)engine).setAllowSpaceDelimiter(allowSpaceDelimiter);
        }
	}
	
	/**
	 * @return the jsonElementPrefix
	 */
	public String getJsonElementPrefix() {
		return jsonElementPrefix;
	}

	/**
	 * @param jsonElementPrefix
	 *            the jsonElementPrefix to set
	 */
	public void setJsonElementPrefix(String jsonElementPrefix) {
		this.jsonElementPrefix = jsonElementPrefix;
		// Only standard 6 pushes the prefix; otherwise it waits for setEdiStandard(6).
		if (this.ediStandard == 6) {
			((JsonOutputEngine)engine).setElementPrefix(jsonElementPrefix);
		}
	}

	/**
	 * @return the checkIsaQualifiers
	 */
	public boolean isCheckIsaQualifiers() {
		return checkIsaQualifiers;
	}

	/**
	 * @param checkIsaQualifiers
	 *            the checkIsaQualifiers to set
	 */
	public void setCheckIsaQualifiers(boolean checkIsaQualifiers) {
        this.checkIsaQualifiers = checkIsaQualifiers;
		// Unlike the other setters, this one applies to whatever engine is current through the
		// base EdiEngine method. It therefore also reaches the engines for 3, 4, 5 and 7, which
		// setEdiStandard builds without the flag. The engine setter is called only when its value
		// differs.
		if (this.engine != null) {
			if (engine.isCheckQualifiers() != this.checkIsaQualifiers) {
				this.engine.setCheckQualifiers(this.checkIsaQualifiers);
			}
		}
	}

	/**
	 * @return the x12AllowGs6DigitsDate
	 */
	public boolean isX12AllowGs6DigitsDate() {
		return x12AllowGs6DigitsDate;
	}

	/**
	 * @param x12AllowGs6DigitsDate
	 *            the x12AllowGs6DigitsDate to set
	 */
	public void setX12AllowGs6DigitsDate(boolean x12AllowGs6DigitsDate) {
		this.x12AllowGs6DigitsDate = x12AllowGs6DigitsDate;		
		// Only the standard 0 engine takes the GS six-digit date flag.
		if (this.ediStandard == 0 && engine != null) {
			((X12Engine)engine).setAllowGs6DigitsDate(this.x12AllowGs6DigitsDate);
		}
	}

	
	/**
	 * @return the XmlCommentsMode
	 */
	public int getXmlCommentsMode() {
		return xmlCommentsMode;
	}

	
	/**
	 * Sets the XML comments mode.
	 */
	public void setXmlCommentsMode(int xmlCommentsMode) {
		// Through accessProperty this holds 0, 1, or 2 parsed from the value "2".
		this.xmlCommentsMode = xmlCommentsMode;
	}
	
    
    /**
	 * @return the outputCommentsToJson
	 */
	public boolean isOutputCommentsToJson() {
		return outputCommentsToJson;
	}

	
	/**
	 * @param outputCommentsToJson
	 *            the outputCommentsToJson to set
	 */
	public void setOutputCommentsToJson(boolean outputCommentsToJson) {
		this.outputCommentsToJson = outputCommentsToJson;
		if (this.ediStandard == 6) {
			((JsonOutputEngine)engine).setOutputComments(outputCommentsToJson);
		}
	}

	
	/**
	 * @return the schemaFiles
	 */
	public SchemaFileSet getSchemaFiles() {
		return this.schemaFiles;
	}

	/**
	 * @param newFiles
	 *            the schemaFiles to set
	 */
	public void setSchemaFiles(SchemaFileSet newFiles) {
		schemaFiles = newFiles;
	}

	/**
	 * Delegates to the current engine, so the data belongs to whichever engine the last
	 * setEdiStandard built.
	 */
	protected EngineData getEngineData() {
		return engine.getData();
	}
	
	protected void setEngineData(EngineData data) {
		engine.setData(data);
	}

	protected EdiEngine getEngine() {
		return engine;
	}
	
	@Override
	protected String accessProperty(PropertyRequest pi) throws AuthException {
		if (pi.matches("XsdLoopIdentifier")) {
			if (pi.isGet()) {
				return loopIdentifier;
			}
			loopIdentifier = pi.getValue();
		} else if (pi.matches("XsdRootElement")) {
			if (pi.isGet()) {
				return rootElement;
			}
			rootElement = pi.getValue();
		} else if (pi.matches("ISA11IsRepetitionSeparator")) { 
            if (pi.isGet()) {
                return isIsaRepetitionSeparator() + "";
            }
            setIsaRepetitionSeparator(pi.getBooleanValue());
        }  else if (pi.matches("AllowSpaceCharAsComponentDelimiter")) {
			if (pi.isGet()) {
				return isAllowSpaceCharAsComponentDelimiter() + "";
			}
			setAllowSpaceCharAsComponentDelimiter(pi.getBooleanValue());
		} else if (pi.matches("CheckISAQualifiers")) {
			if (pi.isGet()) {
				return isCheckIsaQualifiers() + "";
			}
			setCheckIsaQualifiers(pi.getBooleanValue());
		} else if (pi.matches("X12AllowGS6DigitsDate")) {
			if (pi.isGet()) {
				return isX12AllowGs6DigitsDate() + "";
			}
			setX12AllowGs6DigitsDate(pi.getBooleanValue());
		} else if (pi.matches("printSchemas") && pi.isGet()) {
			return buildSchemaReport();
		} else if (pi.matches("SchemaVersion")) {
			if (pi.isGet()) {
				return schemaVersion;
			}
			schemaVersion = pi.getValue();
		} else if (pi.matches("SchemaType")) {
			if (pi.isGet()) {
				return schemaType;
			}
			schemaType = pi.getValue();
		} else if (pi.matches("SchemaDictionaryFile")) {
			if (pi.isGet()) {
				return schemaDictionaryFile;
			}
			schemaDictionaryFile = pi.getValue();

		} else if (pi.matches("AddSchemaFilename") && !pi.isGet()) {
			// Each set appends one more filename; a get request with this name goes to the base
			// class.
			schemaFiles.add(pi.getValue());
		} else if (pi.matches("UseXMLComments")) {
			if (pi.isGet()) {
				// Only mode 1 reads as "True"; mode 2 reads as "False".
				return getXmlCommentsMode() == 1 ? "True" : "False";
			}
			// A trimmed "2" stores mode 2. Any other value is read as a boolean: true stores 1,
			// false stores 0.
			if (pi.getValue().trim().equals("2")) {
				setXmlCommentsMode(pi.getIntValue());
			}
			else setXmlCommentsMode(pi.getBooleanValue() ? 1 : 0);
		} else if (pi.matches("OutputCommentsToJSON")) {
			if (pi.isGet()) {
				return isOutputCommentsToJson() + "";
			}
			setOutputCommentsToJson(pi.getBooleanValue());
		} else if (pi.matches("StrictSchemaValidation")) {
			if (pi.isGet()) {
				return getStrictSchemaValidation() + "";
			}
			// Accepts either a level name or its digit; see setValidationLevel.
			setValidationLevel(pi.getValue());
		} else if (pi.matches("EDIStandard")) {
			if (pi.isGet()) {
				return getEdiStandard() + "";
			}
			setEdiStandard(pi.getIntValue());
		} else if (pi.matches("CacheJSONSchemas")) {
			if (pi.isGet()) {
				return SchemaCache.enabled + "";
			}
			// The flag is accessed as a class field, so it covers every config instance. Turning
			// it off also empties the cache.
			SchemaCache.enabled = pi.getBooleanValue();
			if (!pi.getBooleanValue()) SchemaCache.clear();
		} else if (pi.matches("ClearSchemaCache")) {
			// Clear the cache
			SchemaCache.clear();
		} else if (pi.matches("JSONElementPrefix")) {
			if (pi.isGet()) {
				return getJsonElementPrefix() + "";
			}
			setJsonElementPrefix(pi.getValue());
		} else if (pi.matches("EDIStandard")) {
			if (pi.isGet()) {
				return getEdiStandard() + "";
			}
			setEdiStandard(pi.getIntValue());
		} else if (pi.matches("SchemaFormat")) {
			if (pi.isGet()) {
				return getSchemaFormat() + "";
			}
			setSchemaFormat(pi.getIntValue());
		} else {
			// Unmatched names, and the get or set variants excluded above, end here.
			return super.accessProperty(pi);
		}

		// Matched set requests, and both forms of ClearSchemaCache, return an empty string.
		return "";
	}

	/**
	 * Handles a segment event by the validation level: 1 passes it to
	 * onSegment, 2 fails with an exception, others ignore it.
	 */
	@Override
	public void handleSegmentEvent (int type, 
			 String migChunkType,
			 int nCode,
			 String message,
			 String code,
			 String hl7Segment,
			 String hl7Field,
			 int pnWarning,
			 int nIndex,
			 int pos)
	{

		if (getStrictSchemaValidation() == 1) {
			onSegment(type, migChunkType, nCode, message, code, hl7Segment, hl7Field, pnWarning, nIndex, pos);
		} else if (getStrictSchemaValidation() == 2) {
			// handleSegmentEvent declares no throws, so AuthException is unchecked here. It
			// carries code 1099 with the chunk type as its text.
			throw new AuthException(1099, migChunkType);
		}
	}
	
	/**
	 * Does nothing here; a subclass can override it to receive the events passed on at level 1.
	 */
	public void onSegment(int type, 
								 String migChunkType,
								 int nCode,
								 String message,
								 String code,
								 String hl7Segment,
								 String hl7Field,
								 int pnWarning,
								 int nIndex,
								 int pos) {
		// do nothing
	}

	/**
	 * Each schema file gives its name line followed by its nodes, indented two spaces per depth,
	 * with CRLF line ends and a dashed line between files. For example, file "A" with node
	 * ISA[1,1] whose child ISA01 is unused gives "A", "  ISA[1,1]", "    ISA01[NOT USED]".
	 */
	private String buildSchemaReport() {
		StringBuilder sb = new StringBuilder();
		Vector schemas = schemaFiles.getSchemas();
		for (int i = 0; i < schemas.size(); i++) {
			Object o = schemas.get(i);
			if (o instanceof SchemaFile) {
				SchemaFile sf = (SchemaFile) o;
				int level = 0;
				if (i > 0) {
					sb.append("\r\n");
					sb.append("------------------------------------------");
					sb.append("\r\n");
				}
				sb.append(sf.getName());
				sb.append("\r\n");
				// Top-level nodes start at two spaces.
				level += 2;

				for (int j = 0; j < sf.getChildCount(); j++) {
					SchemaNode sne = sf.getChild(j);
					if (sne instanceof SchemaNode) {
						SchemaNode e = (SchemaNode) sne;
						appendNode(level, e, sb);
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Writes one node, then recurses depth-first into its children. level is passed by value, so
	 * the increment below affects only the children.
	 */
	private void appendNode(int level, SchemaNode e, StringBuilder sb) {
		// Indent to the current level.
		for (int k = 0; k < level; k++) {
			sb.append(" ");
		}

		sb.append(e.getName());

		// Unused nodes show a marker in place of their min,max occurrence bounds.
		if (e.isUnused()) {
			sb.append("[NOT USED]");
		} else {
			sb.append("[");
			sb.append(e.getMinOccurs());
			sb.append(",");
			sb.append(e.getMaxOccurs());
			sb.append("]");
		}

		sb.append("\r\n");

		level += 2;

		for (int k = 0; k < e.getChildCount(); k++) {
			SchemaNode c = e.getChild(k);
			if (c instanceof SchemaNode) {
				SchemaNode cde = (SchemaNode) c;
				appendNode(level, cde, sb);
			}
		}
	}

	/**
	 * "Fail" in any case, or "2", gives 2. "Warn" or "1" gives 1. Anything else, including "0" or
	 * an empty string, gives 0. A null value throws NullPointerException.
	 */
	private void setValidationLevel(String value) {
		if (value.equalsIgnoreCase("Fail") || value.equals("2")) {
			validationLevel = 2;
		} else if (value.equalsIgnoreCase("Warn") || value.equals("1")) {
			validationLevel = 1;
		} else {
			validationLevel = 0;
		}
	}

	SchemaFile findSchema(String name) {
		// Passes the current engine, so the lookup depends on the standard chosen when it is
		// called.
		return schemaFiles.find(getEngine(), name);
	}
	
	char getCharProperty(PropertyRequest pi) throws AuthException {
		// Rejects an empty value, because allowZero is false.
		return parseChar(pi, false);
	}
	
	/**
	 * Exactly one character returns that character. An empty value returns char 0 only when
	 * allowZero is set. Anything else, such as "ab", throws AuthException with code 0 and the
	 * property name.
	 */
	char parseChar(PropertyRequest pi, boolean allowZero) throws AuthException {
		String tmp = pi.getValue();
		if (tmp.length() == 1) {
			return tmp.charAt(0);
		} else if (allowZero && tmp.length() == 0) {
			return 0;
		} else {
			throw new AuthException(0, "Invalid value for property: " + pi.getName());
		}
	}



}
