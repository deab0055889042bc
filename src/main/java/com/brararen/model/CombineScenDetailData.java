/*
 * Bundles a scene header with its list of conditions, its list of actions and a list of further
 * scenes. The three lists start empty, not null, but each setter replaces its list with whatever
 * is passed, null included. The getters return the live lists, so callers edit them in place.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CombineScenDetailData implements Serializable {
	private static final long serialVersionUID = 1L;

	private CombineScenData scenData;
	private List<ConditionData> conditions = new ArrayList<ConditionData>();
	private List<ActionData> actions = new ArrayList<ActionData>();
	private List<CombineScenData> scens = new ArrayList<CombineScenData>();

	public CombineScenData getScenData() {
		return scenData;
	}

	public void setScenData(CombineScenData scenData) {
		this.scenData = scenData;
	}

	public List<ConditionData> getConditions() {
		return conditions;
	}

	public void setConditions(List<ConditionData> conditions) {
		this.conditions = conditions;
	}

	public List<ActionData> getActions() {
		return actions;
	}

	public void setActions(List<ActionData> actions) {
		this.actions = actions;
	}

	public void setScens(List<CombineScenData> scens) {
		this.scens = scens;
	}
}
