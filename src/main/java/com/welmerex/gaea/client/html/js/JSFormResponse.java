package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormView;

import org.mozilla.javascript.Function;

/**
 * The FormResponse of one form submit: carries the form's callbacks to the reply, and is the
 * argument the success or fail callback gets (scripts read responseText and status).
 */
public class JSFormResponse
{

	public String responseText;

	public int status;

	private FormView form_;

	private Function success_;

	private String successStr_;

	private Function fail_;

	private String failStr_;

	public FormView getForm()
	{
		return form_;
	}

	public void setForm(FormView form)
	{
		form_ = form;
	}

	public Function getSuccess()
	{
		return success_;
	}

	public void setSuccess(Function success)
	{
		success_ = success;
	}

	public String getSuccessStr()
	{
		return successStr_;
	}

	public void setSuccessStr(String successStr)
	{
		successStr_ = successStr;
	}

	public Function getFail()
	{
		return fail_;
	}

	public void setFail(Function fail)
	{
		fail_ = fail;
	}

	public String getFailStr()
	{
		return failStr_;
	}

	public void setFailStr(String failStr)
	{
		failStr_ = failStr;
	}

	public void setResponseText(String responseText)
	{
		this.responseText = responseText;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
