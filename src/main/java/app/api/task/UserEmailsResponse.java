/*
 * Response holding the email strings GetUserEmailsDataTask parses; null until set.
 */
package app.api.task;

import java.util.List;

import app.net.request.ApiResponse;

public class UserEmailsResponse extends ApiResponse 
{
	public List<String> emails = null;
}
