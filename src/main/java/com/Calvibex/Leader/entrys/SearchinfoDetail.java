package com.Calvibex.Leader.entrys;

/**
 * A question of a questionnaire with its four answers, as GetWjdc answers it; GetWjdcPercentage adds
 * the percent of each answer (column1..4) and the number of people who answered.
 */
public class SearchinfoDetail {

	private String id;
	private String wj_question;
	private String answer1;
	private String answer2;
	private String answer3;
	private String answer4;
	private String column1;
	private String column2;
	private String column3;
	private String column4;
	private String people;
	// the answer picked here, "A".."D"
	private String selectedAnswer;

	public String getId() {
		return id;
	}

	public String getWj_question() {
		return wj_question;
	}

	public String getAnswer1() {
		return answer1;
	}

	public String getAnswer2() {
		return answer2;
	}

	public String getAnswer3() {
		return answer3;
	}

	public String getAnswer4() {
		return answer4;
	}

	public String getColumn1() {
		return column1;
	}

	public String getColumn2() {
		return column2;
	}

	public String getColumn3() {
		return column3;
	}

	public String getColumn4() {
		return column4;
	}

	public String getPeople() {
		return people;
	}

	public String getSelectedAnswer() {
		return selectedAnswer;
	}

	public void setSelectedAnswer(String selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
}
