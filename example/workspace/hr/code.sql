CREATE OR REPLACE PROCEDURE hr.raise_salary (p_emp_id IN NUMBER, p_pct IN NUMBER DEFAULT 10) AS
    v_salary NUMBER(8,2);
    v_count  PLS_INTEGER := 0;
BEGIN
    SELECT salary INTO v_salary FROM hr.employees WHERE employee_id = p_emp_id;
    UPDATE hr.employees SET salary = v_salary * (1 + p_pct / 100) WHERE employee_id = p_emp_id;
END raise_salary;
/

CREATE OR REPLACE PACKAGE hr.emp_pkg AS
    g_max_salary NUMBER := 100000;
    PROCEDURE hire (p_name IN VARCHAR2, p_dept IN NUMBER);
    FUNCTION head_count (p_dept IN NUMBER) RETURN NUMBER;
END emp_pkg;
/

CREATE OR REPLACE PACKAGE BODY hr.emp_pkg AS
    g_hired NUMBER := 0;

    PROCEDURE hire (p_name IN VARCHAR2, p_dept IN NUMBER) IS
        v_id NUMBER;
    BEGIN
        v_id := hr.employees_seq.NEXTVAL;
        INSERT INTO hr.employees (employee_id, last_name, department_id) VALUES (v_id, p_name, p_dept);
        g_hired := g_hired + 1;
    END hire;

    FUNCTION head_count (p_dept IN NUMBER) RETURN NUMBER IS
        v_total NUMBER;
    BEGIN
        SELECT COUNT(*) INTO v_total FROM hr.employees WHERE department_id = p_dept;
        RETURN v_total;
    END head_count;
END emp_pkg;
/

CREATE OR REPLACE TRIGGER hr.emp_salary_trg
    BEFORE UPDATE OF salary ON hr.employees
    FOR EACH ROW
DECLARE
    v_limit NUMBER := 100000;
BEGIN
    IF :NEW.salary > v_limit THEN
        :NEW.salary := v_limit;
    END IF;
END;
/

DECLARE
    v_total NUMBER;
BEGIN
    v_total := hr.emp_pkg.head_count(10);
END;
/
