/*
 * Exposes a test endpoint under /api/v2/email that sends a fixed message through
 * CommonEmailServiceImpl and turns the result into a plain-text HTTP reply: 500 when the send
 * throws a MailException, 200 otherwise.
 */
package ru.gartabex.ep.web.controller;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.MailException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.service.CommonEmailServiceImpl;

@RestController
@RequestMapping("/api/v2/email")
public class MailController {
    private final CommonEmailServiceImpl emailService;

    public MailController(CommonEmailServiceImpl emailService) {
        this.emailService = emailService;
    }

    /**
     * Sends a fixed "Welcome" test message to the given address.
     */
    @GetMapping("/send")
    @ResponseBody
    public ResponseEntity sendSimpleEmail(@RequestParam String email) {

        try {
            emailService.sendSimpleMessage(email, "Welcome", "Test message!");
        } catch (MailException mailException) {
            mailException.printStackTrace();
            // Only MailException is caught; any other runtime exception from the service escapes
            // to Spring's default error handling.
            return new ResponseEntity<>("Unable send email", HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<>("Check Inbox", HttpStatus.OK);
    }
}
