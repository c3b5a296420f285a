-- Stand-in for the app's survey server: the tables and stored procedures that
-- server/db/LogicHandler calls, on MariaDB. Loaded by stubs/start-server.sh.

DROP TABLE IF EXISTS poll_result_answers, poll_results, answers, questions, poll_devices, polls, devices, people;

CREATE TABLE people (
  id INT AUTO_INCREMENT PRIMARY KEY,
  full_name VARCHAR(200) NOT NULL
);

CREATE TABLE devices (
  id INT AUTO_INCREMENT PRIMARY KEY,
  serial VARCHAR(100) NOT NULL UNIQUE,
  people_id INT NOT NULL REFERENCES people(id)
);

CREATE TABLE polls (
  id INT AUTO_INCREMENT PRIMARY KEY,
  description VARCHAR(200) NOT NULL,
  introduction TEXT,
  modified BIGINT NOT NULL
);

-- A poll assigned to a device; delivered once the device has stored it.
CREATE TABLE poll_devices (
  poll_id INT NOT NULL REFERENCES polls(id),
  device_id INT NOT NULL REFERENCES devices(id),
  delivered TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (poll_id, device_id)
);

-- questiontype_id: 1 text, 2 single choice, 3 multiple choice. constraint_id 1: numeric.
CREATE TABLE questions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  poll_id INT NOT NULL REFERENCES polls(id),
  parent_id INT NOT NULL DEFAULT 0,
  child_id INT NOT NULL DEFAULT 0,
  constraint_id INT NOT NULL DEFAULT 0,
  questiontype_id INT NOT NULL,
  description TEXT NOT NULL,
  required TINYINT NOT NULL DEFAULT 0,
  visible TINYINT NOT NULL DEFAULT 1,
  modified BIGINT NOT NULL
);

-- A text question has one answer row, its response slot. action_question_id is the
-- question an answer jumps to when hasaction is 1.
CREATE TABLE answers (
  id INT AUTO_INCREMENT PRIMARY KEY,
  question_id INT NOT NULL REFERENCES questions(id),
  description VARCHAR(200) NOT NULL,
  answer VARCHAR(200),
  hasaction TINYINT NOT NULL DEFAULT 0,
  action_question_id INT NOT NULL DEFAULT 0,
  modified BIGINT NOT NULL
);

CREATE TABLE poll_results (
  id INT AUTO_INCREMENT PRIMARY KEY,
  poll_id INT NOT NULL,
  people_id INT NOT NULL,
  local_id INT NOT NULL,
  completed TINYINT NOT NULL,
  applied BIGINT NOT NULL,
  rand INT NOT NULL
);

CREATE TABLE poll_result_answers (
  id INT AUTO_INCREMENT PRIMARY KEY,
  poll_result_id INT NOT NULL REFERENCES poll_results(id),
  answer_id INT NOT NULL,
  local_id INT NOT NULL,
  answer TEXT,
  rand INT NOT NULL
);

DELIMITER //

DROP PROCEDURE IF EXISTS getDeviceId //
CREATE PROCEDURE getDeviceId(IN p_serial VARCHAR(100))
BEGIN
  SELECT id, people_id FROM devices WHERE serial = p_serial;
END //

DROP PROCEDURE IF EXISTS getPollsSummary //
CREATE PROCEDURE getPollsSummary(IN p_device INT)
BEGIN
  SELECT COUNT(q.id) AS size, p.id, COUNT(q.id) AS questions
  FROM polls p
  JOIN poll_devices pd ON pd.poll_id = p.id
  LEFT JOIN questions q ON q.poll_id = p.id
  WHERE pd.device_id = p_device AND pd.delivered = 0
  GROUP BY p.id
  ORDER BY p.id;
END //

DROP PROCEDURE IF EXISTS getPoll //
CREATE PROCEDURE getPoll(IN p_poll INT)
BEGIN
  SELECT description, introduction, modified FROM polls WHERE id = p_poll;
END //

DROP PROCEDURE IF EXISTS getQuestions //
CREATE PROCEDURE getQuestions(IN p_poll INT)
BEGIN
  -- The first question, the one without a parent, comes first.
  SELECT id, parent_id, child_id, constraint_id, questiontype_id, description, required, visible, modified
  FROM questions WHERE poll_id = p_poll
  ORDER BY parent_id <> 0, id;
END //

DROP PROCEDURE IF EXISTS getAnswers //
CREATE PROCEDURE getAnswers(IN p_question INT)
BEGIN
  SELECT id, description, answer, hasaction, action_question_id, modified
  FROM answers WHERE question_id = p_question ORDER BY id;
END //

DROP PROCEDURE IF EXISTS getAnswerActions //
CREATE PROCEDURE getAnswerActions()
BEGIN
  SELECT id, question_id, description, answer, action_question_id
  FROM answers WHERE hasaction = 1 ORDER BY id;
END //

DROP PROCEDURE IF EXISTS getAnswerActionsPerQuestion //
CREATE PROCEDURE getAnswerActionsPerQuestion(IN p_question INT)
BEGIN
  SELECT id, question_id, description, answer, action_question_id
  FROM answers WHERE hasaction = 1 AND question_id = p_question ORDER BY id;
END //

DROP PROCEDURE IF EXISTS setPollDelivered //
CREATE PROCEDURE setPollDelivered(IN p_poll INT, IN p_device INT)
BEGIN
  UPDATE poll_devices SET delivered = 1 WHERE poll_id = p_poll AND device_id = p_device;
END //

DROP PROCEDURE IF EXISTS getPollResultId2 //
CREATE PROCEDURE getPollResultId2(IN p_local INT, IN p_people INT, IN p_poll INT, IN p_rand INT)
BEGIN
  SELECT id FROM poll_results
  WHERE local_id = p_local AND people_id = p_people AND poll_id = p_poll AND rand = p_rand;
END //

DROP PROCEDURE IF EXISTS addPollResult2 //
CREATE PROCEDURE addPollResult2(IN p_poll INT, IN p_people INT, IN p_local INT, IN p_completed INT,
                                IN p_applied BIGINT, IN p_rand INT)
BEGIN
  INSERT INTO poll_results (poll_id, people_id, local_id, completed, applied, rand)
  VALUES (p_poll, p_people, p_local, p_completed, p_applied, p_rand);
  SELECT LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS addPollResultAnswer2 //
CREATE PROCEDURE addPollResultAnswer2(IN p_result INT, IN p_answer INT, IN p_local INT, IN p_text TEXT,
                                      IN p_rand INT)
BEGIN
  INSERT INTO poll_result_answers (poll_result_id, answer_id, local_id, answer, rand)
  VALUES (p_result, p_answer, p_local, p_text, p_rand);
END //

DROP PROCEDURE IF EXISTS isPollResultAnswerSent2 //
CREATE PROCEDURE isPollResultAnswerSent2(IN p_result INT, IN p_answer INT, IN p_local INT, IN p_text TEXT,
                                         IN p_rand INT)
BEGIN
  SELECT COUNT(*) FROM poll_result_answers
  WHERE poll_result_id = p_result AND answer_id = p_answer AND local_id = p_local
    AND answer = p_text AND rand = p_rand;
END //

DELIMITER ;
