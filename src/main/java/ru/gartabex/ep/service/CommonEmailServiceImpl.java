/*
 * Builds a SimpleMailMessage from a recipient, a subject and a text and hands it to the injected
 * JavaMailSender, one message per call.
 */
package ru.gartabex.ep.service;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Sends plain text mail through the program's JavaMailSender (spring.mail.*). A MailException
 * reaches the caller.
 */
@Service
public class CommonEmailServiceImpl {
    private final JavaMailSender mailSender;

    public CommonEmailServiceImpl(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * Only the recipient, subject and text are set; the From field is not set here.
     */
    public void sendSimpleMessage(String to, String subject, String text) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        mailSender.send(message);
    }
}
