/*
 * Adds delivery targets to the shared message fields of PublishMessageRequestBase: classroom ids,
 * receiver ids and an optional topic. validate checks the targets first and then calls the base
 * class for its audio, attachment and survey checks.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.TopicView;

import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class PublishMessageRequest extends PublishMessageRequestBase {
	
	private TopicView				topic;
	private List<String>			classrooms	= new ArrayList<>();
	
	private List<String>			receivers	= new ArrayList<>();
	
	public List<String> getClassrooms() {
		return classrooms;
	}
	
	public List<String> getReceivers() {
		return receivers;
	}
	
	public TopicView getTopic() {
		return topic;
	}
	
	public void setClassrooms(List<String> classrooms) {
		this.classrooms = classrooms;
	}
	
	public void setReceivers(List<String> receivers) {
		this.receivers = receivers;
	}
	
	public void setTopic(TopicView topic) {
		this.topic = topic;
	}
	
	@Override
	public void validate() {
		// With a topic, the topic needs a title or content and the request needs at least one
		// classroom or receiver. Without a topic, only the target rule applies. Either list alone
		// is enough: no classrooms and one receiver passes.
		if (topic != null) {
			if (Strings.isBlank(topic.getTitle()) && Strings.isBlank(topic.getContent())) {
				throw new IllegalArgumentException("必须填写晓讨论标题或者内容");
			}
			Validates.isTrue(!(classrooms.isEmpty() && receivers.isEmpty()), "必须选择晓讨论成员");
		} else {
			Validates.isTrue(!(classrooms.isEmpty() && receivers.isEmpty()), "必须提供消息接收班级或接收人");
		}
		super.validate();
	}
}
